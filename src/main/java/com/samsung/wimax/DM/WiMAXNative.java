/*
 * Java side of the native "DM" library, loaded when the class initializes. Its native methods open
 * and close the device and the DM session, send packets and commands, and switch power.
 * SetRxDMPktStatck wraps each incoming code, type id and data string in a DMMsgPkt and appends it
 * to the qDMMsg FIFO.
 */
package com.samsung.wimax.DM;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class WiMAXNative {
    /**
     * First-in, first-out store of received packets, appended under the instance lock.
     */
    Queue<DMMsgPkt> qDMMsg = new LinkedList<DMMsgPkt>();
    
    /**
     * The HO field is not set by this constructor and stays null unless assigned later.
     */
    class DMMsgPkt {
        int code;
        int typeId;
        String data;
        HOMessage HO;
        
        DMMsgPkt(int code,int typeId,String strData) {
            this.code = code;
            this.typeId = typeId;
            this.data = strData;            
        }
    }
    
    public class HOMessage {
        int servingCinr;
        
        int IntraFANbrNum;
        String IntraFANbrRssi;
        String IntraFANbrPreambleIdx;
        int IntraFANbrCinrMean;
        
        int InterFANbrNum;
        String InterFANbrRssi;
        String InterFANbrPreambleIdx;
        int InterFANbrCinrMean;
        
        int HOTryCnt;        
        int HOFailCnt;
        int PingPongCnt;
    };

    static {
        try {
            System.loadLibrary("DM");
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected native int wmxIsWimaxOn();

    protected native int wmxopen();

    protected native int wmxclose();

    protected native int wmxDMopen();

    protected native int wmxDMclose();
    
    protected native boolean ManageTxPkt(int msgCode,int dataLen,int typeId,String data);
    protected native boolean ManageDMTxPkt(int msgCode,String data);
    
    protected native void SendDMCmd(int cmd);
    protected native void SendCTCmd(int cmd);
    
    protected native boolean WiMAXPowerOn();
    protected native boolean WiMAXPowerOff();

    /**
     * Synchronized because LinkedList is not thread-safe, so concurrent appends could otherwise
     * corrupt the queue.
     */
    synchronized void SetRxDMPktStatck(int msgCode,int typeId,String data)
    {
        DMMsgPkt Pkt = new DMMsgPkt(msgCode,typeId,data);
     
        if (!qDMMsg.offer(Pkt))
            LogMsg("adding data (offer) failed");
    }
    
    void LogMsg(String strMsg) {
        Log.d("WiMAX_DM_Native",strMsg);
    }
}
