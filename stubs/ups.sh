#!/bin/sh
# 桩: 回环上的 UPS 网卡替身 (snmpd 作 SNMP 代理, socat 作扫描应答); 再次运行先结束上次启动的进程
cd "$(dirname "$0")"
run=/tmp/snmpm-ups
for pid in $(cat $run/pids 2>/dev/null); do
	case $(cat /proc/$pid/comm 2>/dev/null) in snmpd|socat) kill $pid;; esac
done
sleep 1
rm -rf $run
mkdir -p $run
agent() {
	mkdir $run/$1
	SNMP_PERSISTENT_DIR=$run/$1 snmpd -f -C -c $2 -Lf $run/$1/log udp:$1:161 $3 &
	echo $! >>$run/pids
}
# 扫描应答: 先读请求再应答, 否则应答可能丢失
scan() {
	REPLY="<SCAN macAddress=\"$2\"/>" socat UDP$3-RECVFROM:4679,bind=$1,fork SYSTEM:"head -c1 >/dev/null; printenv REPLY" &
	echo $! >>$run/pids
}
agent 127.0.0.2 ups2.conf udp6:[::1]:161
agent 127.0.0.3 ups3.conf
agent 127.0.0.5 ups5.conf
scan 127.0.0.2 00:11:22:33:44:02
scan [::1] 00:11:22:33:44:02 6
scan 127.0.0.3 00:11:22:33:44:03
scan 127.0.0.4 00:11:22:33:44:04
sleep 1
