package lib.app.core.service.vnumber.call;

import app.pstn.call.PstnCallSender;
import app.util.Logger;

/**
 * Sends a granted phone call's request to the call agent, as PstnCallSender sends its requests:
 * the JSON wrapped with its request type and the caller's number.
 */
public class AgentCallSender extends PstnCallSender {

	public boolean sendCallRequest(String json, long msgId, long agentUserId, long transactionId, int type) {
		Logger.info("AgentCallSender", "call request " + transactionId + " to agent " + agentUserId);
		return sendMessage(msgId, agentUserId, buildJsonRequest(type, json));
	}
}
