/*
 * Holds the static native entry points for WiMAX commands, plus private instance methods that turn
 * raw event data into Messages on the Handler given to SetHandler. Their EVENT codes and argument
 * layouts are what WimaxMonitor.handleMessage decodes. SetHandler must be called before any
 * notification, because each Notify method dereferences mHandler. MRU and radio-info responses are
 * parsed from '@'- and '#'-separated strings into the shared static mMruListRsp and radioInfo,
 * which the posted messages point to or rely on. classInitNative runs once from the static
 * initializer when the class is initialized.
 */
package android.net.wimax;

import android.net.DhcpInfo;
import android.net.wimax.structs.NspInfo;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class WimaxNative {
	
    /**
     * These values must match WimaxMonitor's constants of the same names, which decode these
     * messages.
     */
    static final int EVENT_DEVICE_STATUS = 0;
    static final int EVENT_CARD_PRESENCE = 3;
    static final int EVENT_POWER_STATE = 4;
    static final int EVENT_AUTH_FAIL_MSG = 5;
    static final int EVENT_MRU_LIST_MSG = 6;
    static final int EVENT_MRU_UPDATE_MSG = 7;
    static final int EVENT_OMADM_RESPONSE = 8;
    static final int EVENT_RADIO_INFO_RESPONSE = 9;
    
    
	  public native static void setBackhaulMode(boolean buseBackhaulDongle); 
	  	   
	   public native static void setEnableLog( boolean enable );
	   
	   public native static boolean getAvailableNetworks(NspInfo nspInfo);
	   
	   public native static String getMacAddressCommand();
	   
	   public native static int getConnectedNSP(NspInfo nspInfo);
	   
	   public native static String getErrorString(int errorCode);
	   
	   public native static int connectmWimax(String nspName,String userName,String password, int profile, String realm);
	   
	   public native static boolean disconnectWimax();
	   
	   public native static boolean getDeviceInformation(DeviceInfo deviceinfo);
	   
	   public native static boolean loadDriver(byte driverMode);
	   
	   public native static boolean startWimax();
	   
	   public native static boolean stopWimax();
	   
	   public native static boolean setWimaxTethered(byte state);

	   public native static boolean setVirtualIdleWhileAPsleep(byte enAction);
	 
	   public native static boolean scanCommand();

	   public native static boolean doDhcpRequest(DhcpInfo dhcpInfo);
	   
	   public native static void setLinkInfo(boolean enable);
	   
	   public native static String getLinkInfo();
	   
	   public native static String getConnectionTime();
	   
	   public native static boolean getLinkState();
	   
	   public native static int[] getNetworkEntryCompleteTimes();
	   
	   public native static void setDeviceStateToInitComplete();   

	   public native static void setDeviceStateToVirtualIdle();   
	   
	   public native static boolean IpObtained();
	   
	   public native static boolean VirtualIdleReq(int requestId,byte optional);
	   public native static boolean IdleReq();
	   
	   public native static int OdbAddReq(byte[] odbData);
	   public native static int OdbDeleteReq(byte[] odbData);
	   public native static int OdbReadReq(byte[] odbData);
	   public native static int OdbWriteReq(byte[] odbData);
	   public native static boolean OdbDefaultReq();
	   public native static int OdbUpdateReq();

	   public native static int[] getOdbConfigData();
	   
	   public static byte[] mOdbReadRsp;

	   public native static boolean getRadioInfo();
	   public native static boolean getNeighborList();

	   public native static boolean getMruList();
	   public native static boolean getMruUpdate(int[] arrFreq, byte[] arrBW, byte[] arrFFT, int freqSize);
	   
	   /**
	    * Appended to by NotifyMruListMsg and passed by reference in every EVENT_MRU_LIST_MSG, so
	    * receivers see this same list object.
	    */
	   public static List<MruList> mMruListRsp = new ArrayList<MruList>();

	   /**
	    * Filled by NotifyRadioInfoResponse before it posts EVENT_RADIO_INFO_RESPONSE, whose
	    * message carries no data of its own.
	    */
	   public static RadioInfo radioInfo = new RadioInfo();

	   /**
	    * Supplied by the caller through setAvailableList and must be set before AddAvailableList
	    * runs.
	    */
	   private static List<NspInfo> mAvailableList;
	   
	   private static Handler mHandler;
	   
	   public static void SetHandler(Handler handler) {
	       mHandler = handler;
	   }

	   
	   /**
	    * Packs the three raw ints into a DeviceStatusInfo, from which WimaxMonitor reads status,
	    * reason and progress info.
	    */
	   private synchronized void NotifyDeviceStatusChange(int deviceStatus, int statusReason, int connectionProgressInfo) {
		   mHandler.obtainMessage(EVENT_DEVICE_STATUS, new DeviceStatusInfo(deviceStatus, statusReason, connectionProgressInfo)).sendToTarget();
	   }
	   
	   private synchronized void NotifyDeviceInsertRemove(boolean cardPresence) {
	       // The receiver reads the presence from arg1
	       mHandler.obtainMessage(EVENT_CARD_PRESENCE, (cardPresence ? 1:0), -1).sendToTarget();
	   }
	   
	   /**
	    * powerState travels in arg1, where WimaxMonitor treats 1 as RF off; obj is this instance
	    * and is not read there.
	    */
	   private synchronized void NotifyPowerManagement(int powerState) {
	       mHandler.obtainMessage(EVENT_POWER_STATE, powerState, -1, this).sendToTarget();
	   }
	   
	   private synchronized void NotifyAuthFailMsg(int errCode,String msg)
	   {
		   mHandler.obtainMessage(EVENT_AUTH_FAIL_MSG, errCode, -1, msg).sendToTarget();	   
	   }

	   /**
	    * msg holds records split by '@', each with '#'-separated center frequency, bandwidth and
	    * FFT size. For example, iLength 2 and "2500#10#4@2600#5#3" append entries (2500,10,4) and
	    * (2600,5,3). iLength 0 posts the list unparsed.
	    */
	   private synchronized void NotifyMruListMsg(int iLength, String msg)
	   {
		   if(iLength == 0)
		   {   
			   mHandler.obtainMessage(EVENT_MRU_LIST_MSG, 0, -1, mMruListRsp).sendToTarget();	   
		   }
		   else
		   {
			   
		      StringTokenizer st = new StringTokenizer(msg, "@");
		      String temp = null;
		      int nCF = 0;
		      byte BW = 0,FFTSize = 0;
		
		      // At most iLength records are read; if msg holds fewer, fewer entries are added, and
		      // a non-numeric field throws NumberFormatException.
		      for (int i = 0; i < iLength; i++)
		      {
		    	   if (st.hasMoreTokens())
					{
						temp = st.nextToken();
						if(temp != null)
						{	
					
							StringTokenizer stList = new StringTokenizer(temp, "#");
							
							if (stList.hasMoreTokens()) { 
								nCF = Integer.parseInt(stList.nextToken());
							
								if (stList.hasMoreTokens()) {
									BW = Byte.parseByte(stList.nextToken());
								
									if (stList.hasMoreTokens()) {
										FFTSize = Byte.parseByte(stList.nextToken());
									}
								}
							}
						}

						// An entry is added even when fields are missing, taking the missing
						// values from the previous record, or 0 for the first.
						MruList mruList = new MruList();
						
						mruList.setValue(nCF,BW,FFTSize);
					
						mMruListRsp.add(mruList);
		     
					}  
		           
		      }
		      mHandler.obtainMessage(EVENT_MRU_LIST_MSG, 0, -1, mMruListRsp).sendToTarget();	   
		   } 
	   }

	   private synchronized void NotifyMruUpdateMsg(int subType,int ErrorValue)
	   {	   
		   mHandler.obtainMessage(EVENT_MRU_UPDATE_MSG, subType, ErrorValue, this).sendToTarget();	   
	   }

	   private synchronized void NotifyOdbMngResponse(byte[] respDataArray, int nLen, int odbMngState)
	   {
		   // The response data is prefixed with a type byte
		   if(nLen == 0)
		   {   
			   // nLen 0 sends only the prefix byte 1, with arg1 1 and the state in arg2.
			   byte[] bDataArray = new byte[1];
			   bDataArray[0] = 1;
			   
			   ByteBuffer respData = ByteBuffer.allocate(bDataArray.length);
			   respData.put(bDataArray, 0, bDataArray.length);
			   
			   mHandler.obtainMessage(EVENT_OMADM_RESPONSE, 1, odbMngState, respData).sendToTarget();	   
		   }
		   else if(nLen == -1)
		   {
			   // nLen -1 sends only the prefix byte 2, with arg1 0 and arg2 -1.
			   byte[] bDataArray = new byte[1];
			   bDataArray[0] = 2;
			   ByteBuffer respData = ByteBuffer.allocate(bDataArray.length);
			   respData.put(bDataArray, 0, bDataArray.length);
			   
			   mHandler.obtainMessage(EVENT_OMADM_RESPONSE, 0, -1, respData).sendToTarget();
		   }		   
		   else
		   {
			   // Any other nLen uses the array's own length, not nLen; an empty array posts
			   // nothing.
			   if(respDataArray.length > 0)
			   {
				   byte[] bDataArray = new byte[1];
				   bDataArray[0] = 1;

				   // The buffer is one byte longer than the data, e.g. three data bytes give [1,
				   // d0, d1, d2].
				   ByteBuffer respData = ByteBuffer.allocate(respDataArray.length+bDataArray.length);
				   
				   respData.put(bDataArray, 0, bDataArray.length);
				   respData.put(respDataArray, 0, respDataArray.length);			   
				   
				   mHandler.obtainMessage(EVENT_OMADM_RESPONSE, 1, odbMngState, respData).sendToTarget();	   
			   }	
			   
		   }
		         
	   }
	   
	   /**
	    * Only the first '@' record is read, as '#' fields: temperature, idle mode, sleep mode,
	    * idle mode timer and pseudo id. Fields that are absent stay 0, and an input with no tokens
	    * sets and posts nothing.
	    */
	   private synchronized void NotifyRadioInfoResponse(String RadioInfoList)
	   {
		   
		   
		   int nTemperature = 0,nbIdleMode = 0, nSleepMode = 0,nIdleModeTimer = 0, nPseudoId = 0;
	      StringTokenizer st = new StringTokenizer(RadioInfoList, "@");
	      String temp = null;
	      
	      
	      if (st.hasMoreTokens())
	      {
				temp = st.nextToken();
				if(temp != null)
				{	
					StringTokenizer stList = new StringTokenizer(temp, "#");
					if (stList.hasMoreTokens()) { 
						nTemperature = Integer.parseInt(stList.nextToken());
					
						if (stList.hasMoreTokens()) {
							nbIdleMode = Integer.parseInt(stList.nextToken());
						
							if (stList.hasMoreTokens()) {
								nSleepMode = Integer.parseInt(stList.nextToken());
							
								if (stList.hasMoreTokens()) {
									nIdleModeTimer = Integer.parseInt(stList.nextToken());
									// Once the idle mode timer is present, a pseudo id must follow
									// it, because it is read without a hasMoreTokens check.
									nPseudoId = Integer.parseInt(stList.nextToken());
								}
							}
						}
					}
				}
				
					
				
				// radioInfo is updated before the message is posted, so the receiver reads the new
				// values.
				radioInfo.setValue(nTemperature,nbIdleMode,nSleepMode,nIdleModeTimer,nPseudoId);
				
				mHandler.obtainMessage(EVENT_RADIO_INFO_RESPONSE).sendToTarget();	   
				
			}  
	           
	      
		          
	   }
	   
	   public static void setAvailableList(List<NspInfo> list) {
		   mAvailableList = list;
	   }
	   
	   /**
	    * Copies every field into a new NspInfo, so the list does not keep the caller's object.
	    */
	   private synchronized void AddAvailableList(NspInfo nspInfo) {
		   NspInfo tmp = new NspInfo();		   
		   tmp.setValue(nspInfo.getCinr(), nspInfo.getCinrInDB(), nspInfo.getName(), nspInfo.getNspId(), nspInfo.getRealm(), nspInfo.getRssi(), nspInfo.getRssiInDBm(), nspInfo.isActivated(), nspInfo.getBaseStationId(), nspInfo.getNapId()); 
		   mAvailableList.add(tmp);
	   }   
	   
	   
	   private static native void classInitNative();	   
	   
	   static {
		   // Runs once, when the class is initialized, before any other static member is used.
		   classInitNative();
	   }
	   
}
