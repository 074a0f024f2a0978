// 桩: 商业 SNMP 库的替身, 收发交给一个 SNMP4J Snmp (UDP, IPv4 及 IPv6)
package com.adventnet.snmp.snmp2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpSession implements ResponseListener, CommandResponder {

	private SnmpAPI api;

	private int localPort;

	private int lastID;

	private Map<Integer, SnmpClient> clients = new ConcurrentHashMap<>();

	private List<SnmpClient> plainClients = new CopyOnWriteArrayList<>();

	public SnmpSession(SnmpAPI api) {
		this.api = api;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public void open() throws SnmpException {
		try {
			SecurityProtocols.getInstance().addDefaultProtocols();
			SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
			SecurityModels.getInstance().addSecurityModel(new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0));
			api.snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("::/" + localPort)));
			api.snmp.addCommandResponder(this);
			api.snmp.listen();
		} catch (Exception e) {
			throw new SnmpException(e.toString());
		}
	}

	public void addSnmpClient(SnmpClient client) {
		plainClients.add(client);
	}

	public synchronized int addSnmpClientWithID(SnmpClient client) {
		clients.put(++lastID, client);
		return lastID;
	}

	public void removeSnmpClientWithID(int id) {
		clients.remove(id);
	}

	/**
	 * 发出请求, 不等回应
	 */
	public void send(SnmpPDU request) throws SnmpException {
		try {
			Target target;
			PDU pdu = request.pdu;
			if (request.version == 3) {
				boolean auth = request.auth != null && request.auth.length() > 0;
				boolean priv = auth && request.priv != null && request.priv.length() > 0;
				OctetString user = new OctetString(request.user);
				// In this stub, every v3 user is registered with SHA authentication and AES-128
				// privacy, and a null or empty password turns that level off; the real library
				// also offers other protocols, such as MD5 and DES.
				api.snmp.getUSM().addUser(new UsmUser(user, auth ? AuthSHA.ID : null, auth ? new OctetString(request.auth) : null,
						priv ? PrivAES128.ID : null, priv ? new OctetString(request.priv) : null));
				target = new UserTarget();
				target.setSecurityName(user);
				target.setSecurityLevel(priv ? SecurityLevel.AUTH_PRIV : auth ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
				pdu = new ScopedPDU();
				pdu.addAll(request.pdu.toArray());
			} else {
				target = new CommunityTarget(null, new OctetString(request.community));
			}
			target.setAddress(new UdpAddress(request.options.getRemoteHost() + "/" + request.options.remotePort));
			target.setVersion(request.version);
			api.snmp.send(pdu, target, request, this);
		} catch (Exception e) {
			throw new SnmpException(e.toString());
		}
	}

	public <A extends Address> void onResponse(ResponseEvent<A> event) {
		api.snmp.cancel(event.getRequest(), this);
		if (event.getResponse() == null) return;
		SnmpPDU request = (SnmpPDU)event.getUserObject();
		SnmpPDU pdu = new SnmpPDU(event.getResponse(), event.getPeerAddress());
		pdu.reqid = request.reqid;
		pdu.version = request.version;
		pdu.clientID = request.clientID;
		if (pdu.clientID == 0) {
			dispatch(pdu);
			return;
		}
		SnmpClient client = clients.get(pdu.clientID);
		if (client != null) {
			client.callback(this, pdu, pdu.clientID);
		}
	}

	public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		SnmpPDU pdu = new SnmpPDU(event.getPDU(), event.getPeerAddress());
		pdu.version = event.getMessageProcessingModel();
		dispatch(pdu);
	}

	private void dispatch(SnmpPDU pdu) {
		for (SnmpClient client : plainClients) {
			client.callback(this, pdu, 0);
		}
	}
}
