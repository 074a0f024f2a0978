// 桩: 商业 SNMP 库的替身, 包装 SNMP4J 的 PDU 及其目标
package com.adventnet.snmp.snmp2;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SnmpPDU {

	PDU pdu = new PDU();

	int reqid;

	int clientID;

	int version;

	String community;

	String user;

	String auth;

	String priv;

	UDPProtocolOptions options;

	public SnmpPDU() {
	}

	public SnmpPDU(PDU pdu, Object peer) {
		this.pdu = pdu;
		TransportIpAddress address = (TransportIpAddress)peer;
		options = new UDPProtocolOptions(address.getInetAddress().getHostAddress(), address.getPort());
	}

	public void setProtocolOptions(UDPProtocolOptions options) {
		this.options = options;
	}

	public UDPProtocolOptions getProtocolOptions() {
		return options;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void setUserName(String user) {
		this.user = user;
	}

	public void setAuthPassword(String auth) {
		this.auth = auth;
	}

	public void setPrivPassword(String priv) {
		this.priv = priv;
	}

	public void setReqid(int reqid) {
		this.reqid = reqid;
	}

	public int getReqid() {
		return reqid;
	}

	public void setClientID(int clientID) {
		this.clientID = clientID;
	}

	public byte getCommand() {
		return (byte)pdu.getType();
	}

	public int getTrapType() {
		return pdu instanceof PDUv1 ? ((PDUv1)pdu).getGenericTrap() : 0;
	}

	public int getSpecificType() {
		return pdu instanceof PDUv1 ? ((PDUv1)pdu).getSpecificTrap() : 0;
	}

	public SnmpOID getEnterprise() {
		return pdu instanceof PDUv1 ? new SnmpOID(((PDUv1)pdu).getEnterprise()) : null;
	}

	public int getErrorStatus() {
		return pdu.getErrorStatus();
	}

	public int getErrorIndex() {
		return pdu.getErrorIndex();
	}

	public String getError() {
		return pdu.getErrorStatus() == 0 ? "" : pdu.getErrorStatusText() + " at index " + pdu.getErrorIndex();
	}

	public void addNull(SnmpOID oid) {
		pdu.add(new VariableBinding(oid.oid, Null.instance));
	}

	public SnmpVar getVariable(SnmpOID oid) {
		Variable var = pdu.getVariable(oid.oid);
		return var == null ? null : new SnmpVar(var);
	}

	public SnmpVar getVariable(int index) {
		return index < pdu.size() ? new SnmpVar(pdu.get(index).getVariable()) : null;
	}

	public SnmpOID getObjectID(int index) {
		return index < pdu.size() ? new SnmpOID(pdu.get(index).getOid()) : null;
	}
}
