/*
 * Sends the "<SCAN_REQUEST/>" datagram to port 4679, either to each address of an IPv4 range, to
 * one address given as text (used for IPv6), or to every agent in AgentBuffer. A Receiver thread
 * listens on the local socket and hands replies containing both "<SCAN" and "macAddress" to the
 * single listener. The listener also receives elapsed-time notices used for progress. connect must
 * run before any send; it reuses an open socket, so a MAC query and a later range broadcast share
 * one socket until close.
 */
package brasanex.snmpm.api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;

import brasanex.log.Debug;
import brasanex.snmp.SnmpTool;
import brasanex.tool.Tool;

/**
 * 这个类是实现发送代理广播的类，用于获得代理IP及mac地址
 * mac地址将用于判断继续搜索此设备(获取属性信息)的条件，如果
 * 此设备已经存在而且在线，就没有必要去重复搜索这个设备了．
 */
public class SearchUDP {
	private final String STRING_SEND="<SCAN_REQUEST/>";
	private final String STRING_NMC="<SCAN";
	private static final String STRING_MACADDR="macAddress";	
	private DatagramSocket socket;
	private boolean running;
	/**
	 * Grows on each retry in connect and is not reset afterwards.
	 */
	private int localPort=3369;
	private RangeIP remoteIps;
	private String remoteIp;
	private int remotePort=4679;
	private int recBufLen=256;
	private byte[] recBuf=new byte[recBufLen];
	private SearchUDPListener listener;

	public SearchUDP(RangeIP ips) {		
		this.remoteIps=ips;
	}
	//用于ipv6
	public SearchUDP(String ip) {		
		this.remoteIp=ip;
	}
	public void addSearchUDPListener(SearchUDPListener l) {
		listener=l;
	}
	public void removeSearchUDPListener(SearchUDPListener l) {
		listener=null;
	}
	/**
	 * Tries up to three binds, adding i*7 to the port each time, so the ports are 3369, 3376 and
	 * 3390. The third failure is rethrown. Binds to ::0 when IPv6 is supported, otherwise to the
	 * local host address, and reports 2000 ms on success.
	 */
	private boolean connect() throws Exception {
		if(running) return true;
		//start the receiver thread
		InetAddress addr;
		for(int i=0;i<3;i++) {
			try {
				close();
				if(SnmpTool.supportIpv6())
					addr=InetAddress.getByName("::0");
				else
					addr=InetAddress.getLocalHost();
				if(addr instanceof Inet6Address) {
					Debug.out.println("This PC-OS support IPv6!!!!!!");
				}
								
				localPort+=i*7;
				this.socket = new DatagramSocket(localPort,addr);   
				running=true;
				new Receiver(this,socket).start();
				passedMilliSeconds(2000);
				return true;
			} catch(Exception e) {
				close();
				if(i>1) throw e;
			}
		}
		return false;
	}
	/**
	 * Clearing running before closing makes the Receiver leave its loop when the blocked receive
	 * throws.
	 */
	public synchronized void close() {
		if(socket!=null) {			
			try {
				running = false;
				socket.close();				
			} catch(Exception e) {
				
			} finally {
				socket=null;
			}
		}
	}	
	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append("local port=").append(localPort);
		sb.append(", remote port=").append(remotePort);
		return sb.toString();
	}

	private void passedMilliSeconds(int millisec) {
		if(listener!=null)
			listener.passedMilliSeconds(millisec);
	}	
	/**
	 * Estimates the duration as 2000 connect + 5 ms per range address + 200 + 2000. For 254
	 * addresses that gives 5470; for a single address it gives 4200.
	 */
	public long getSendMilliSeconds() {
		long millisec=2000L;
		if(remoteIps!=null)
			millisec+=remoteIps.getIpCount()*5L;
		millisec+=200L;
		millisec+=2000L; //接收最后一个包的延时
		return millisec;
	}
	public void connectAndSendPDU() throws Exception {
		byte[] buf = STRING_SEND.getBytes();
        int count=0;
        try {
            connect();
            if(remoteIp!=null) {
            	sendIp(remoteIp,buf);
            	Debug.out.println("send UDP packet ip = "+remoteIp);
            } else if(remoteIps!=null){
	            String ip;
	            while((ip=remoteIps.nextIP())!=null) {
	            	sendIp(ip,buf);
	            	count++;
	        		// Pauses 100 ms every 20 packets and reports 1000 ms every 200 packets.
	        		if(count%20==0) Tool.sleep(100);
	        		if(count%200==0) passedMilliSeconds(1000);
	            }
	            Debug.out.println("send UDP packet count="+count);
            }
        } catch(Exception e) {
        	close();
        	throw e;
        }
        // Waits 2.5 s for replies but credits 2000 ms to progress.
        Tool.sleep(2500);
		passedMilliSeconds(2000);
	}	
	/**
	 * Leaves the socket open and does not wait; the caller sleeps while replies arrive.
	 */
	public void connectAndGetMac() throws Exception {
    	byte[] buf = STRING_SEND.getBytes();
        int count=0;
        try {
            connect();
            Collection agents=AgentBuffer.instance().getAgents();
            Iterator it=agents.iterator();
            while(it.hasNext()) {
				Agent agent=(Agent)it.next();
				String ip=agent.getIp();
            	sendIp(ip,buf);
            	count++;
            	if(count%20==0) Tool.sleep(100);
            	if(count%200==0) passedMilliSeconds(1000);
            }            
        } catch(Exception e) {
        	close();
        	throw e;
        }
	}
	private void sendIp(String ip,byte[] buf) throws UnknownHostException,IOException {
		// The text address passes through SnmpTool.getScopeIp before it is resolved.
		InetAddress addr=InetAddress.getByName(SnmpTool.getScopeIp(ip));
        DatagramPacket p = new DatagramPacket(buf, buf.length, addr,remotePort);
        
        socket.send(p);				
	}
	static class Receiver extends Thread {
		private DatagramSocket socket;
		final SearchUDP owner;
		public Receiver(SearchUDP udp,DatagramSocket socket) {
			owner=udp;
			this.socket=socket;
		}
		public void run() {	
			DatagramPacket packet;
			// Replies are read into the shared 256-byte recBuf; longer datagrams are truncated by
			// the socket.
			packet = new DatagramPacket(owner.recBuf, owner.recBufLen);
			while (owner.running) {
				try {
           			socket.receive(packet);
           			
           			
           			InetAddress address=packet.getAddress();
           			if (address!=null && packet.getLength()>0) {
                		String ip = address.getHostAddress();                    	
                		String value=new String(owner.recBuf,0,packet.getLength());
                		Debug.out.println("receive packet="+value+", address="+ip+", port="+packet.getPort()+"::"+owner.listener);
                		if(value.indexOf(owner.STRING_NMC)>=0 && value.indexOf(STRING_MACADDR)>=0 && owner.listener!=null) {                    			                    		
                			owner.listener.receivedUDP(ip,value);
                		}
           			}
				} catch(Exception e) {
				}
			}			
			Debug.out.println("UDP receiver over!!!");
		}
	}	
	/**
	 * Skips the key plus two characters and takes text up to the next quote. For example, a value
	 * containing macAddress="AA:BB" yields AA:BB. It returns an empty string for null input, when
	 * the key is absent or at index 0, or when no quote follows after at least one character.
	 */
	public static String getMacaddr(String value) {
		String macaddr="";
		int macPos;
		int pos;
		int endPos;
		String temp;
		if(value==null) return macaddr;
		macPos=value.indexOf(STRING_MACADDR);
		if(macPos<=0) return macaddr;
		pos=macPos+STRING_MACADDR.length()+2;
		temp=value.substring(pos);
		endPos=temp.indexOf("\"");
		if(endPos<=0) return macaddr;
		macaddr=temp.substring(0,endPos);
		return macaddr;
	}
	/**
	 * Sends one scan request to the argument, or to ff02::1 by default, and prints the elapsed
	 * milliseconds.
	 */
	public static void main(String[] args) {
		try {
			long start=System.currentTimeMillis();
			
			SearchUDP port=new SearchUDP(args.length>0?args[0]:"ff02::1");
			port.connectAndSendPDU();						
			port.close();
			System.out.println("time="+(System.currentTimeMillis()-start));
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Client main over");		
	}
}
