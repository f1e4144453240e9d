/*
 * Holds a lookup table from each CallMsgManage.enum_CallInvite ordinal to a fixed case number from
 * 1 to 17, so switch code can branch on stable numbers rather than on ordinals. The table is
 * filled once, when the class is first loaded, and any slot not assigned below keeps the array
 * default of 0.
 */
package app.call.listeners;

import ws.cysano.im.ui.call.CallMsgManage;

// maps each CallMsgManage.enum_CallInvite constant to its switch case index
public class CallMsgTypeSwitchMap {
    /**
     * Sized by the enum's constant count at run time, so there is one slot per ordinal; code
     * indexes it with value.ordinal() and reads the case number. For example, CallInvite_Type_Hold
     * yields 5 wherever its ordinal falls.
     */
    public static final int[] $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite = new int[CallMsgManage.enum_CallInvite.values().length];

    static {
        // Each assignment sits in its own try block. If a constant is absent from the enum at run
        // time, its NoSuchFieldError is swallowed, that slot stays 0, and the remaining constants
        // are still mapped.
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_Invite.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_Refuse.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_Confirm.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_Endcall.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_Hold.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_unHold.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_AESKEY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_ErConn.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_EeConn.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_RErConn.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_PushEndCall.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_AutoRefuse.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_SendRoundTrip.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_ConfirmRoundTrip.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_BeActiveAsk.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_BeactiveAnswer.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        // RefuseNoBusy takes the highest case number, 17. A constant added to the enum without a
        // block here reads 0 from the table.
        try {
            $SwitchMap$ws$cysano$im$ui$call$CallMsgManage$enum_CallInvite[CallMsgManage.enum_CallInvite.CallInvite_Type_RefuseNoBusy.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
    }
}
