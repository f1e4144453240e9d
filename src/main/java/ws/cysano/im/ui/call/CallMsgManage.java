package ws.cysano.im.ui.call;

public class CallMsgManage {

	/** The call signals sent between the two ends of a call. */
	public enum enum_CallInvite {
		CallInvite_Type_Invite,
		CallInvite_Type_Refuse,
		CallInvite_Type_Confirm,
		CallInvite_Type_Endcall,
		CallInvite_Type_Hold,
		CallInvite_Type_unHold,
		CallInvite_Type_AESKEY,
		CallInvite_Type_ErConn,
		CallInvite_Type_EeConn,
		CallInvite_Type_RErConn,
		CallInvite_Type_PushEndCall,
		CallInvite_Type_AutoRefuse,
		CallInvite_Type_SendRoundTrip,
		CallInvite_Type_ConfirmRoundTrip,
		CallInvite_Type_BeActiveAsk,
		CallInvite_Type_BeactiveAnswer,
		CallInvite_Type_RefuseNoBusy
	}
}
