/*
 * An Android activity that shows WiMAX modem diagnostics on three tabs: basic status,
 * debug-monitor values and neighbor lists. Two broadcast receivers feed the basic status tab.
 * mWstateReceiver, registered in onResume, handles connection-state changes, and mReceiver,
 * registered only once a connected state arrives, handles signal, frequency, BSID and DHCP timing
 * updates. For the debug monitor, the buttons open the native driver through WiMAXNative, start a
 * thread that watches its packet queue and send start requests; that thread posts doDMUpdateGUI to
 * the main handler, which takes one packet and routes it by code and type to a TextView. The flags
 * m_bOpenDevice, m_bDMStarted, m_bNBRStarted and m_bReceiver are shared state that decide which
 * commands are sent and which receivers are unregistered, and the idle state stops DM and NBR
 * until a later non-idle connected state restarts them.
 */
package com.samsung.wimax.DM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wimax.DeviceInfo;
import android.net.wimax.WimaxInfo;
import android.net.wimax.WimaxManager;
import android.net.wimax.WimaxState;
import android.net.wimax.structs.NspInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.NoSuchElementException;

/**
 * Implementing DMMsgDefine lets the CMD_ and TYPE_ codes be used unqualified in the switches
 * below; the activity is also the click listener for both buttons.
 */
public class DM extends Activity implements DMMsgDefine, View.OnClickListener{

	private static final String TAG = "WiMAX_DM_APP";
	/**
	 * Static and mutable: convertToCG rewrites it on every frequency broadcast, and
	 * handleFrequencyChanged displays it right after that call.
	 */
	public static String mBandW = "10Mhz";
	public static final String RSSI_UNITS = " dBm";
	public static final String CINR_UNITS = " dB";
	public static final String FREQUENCY_UNITS = " Hz";
	public static final String TIME_UNITS = " ms";
	public static final String FIVE_MHZ = "5Mhz";
	public static final String TEN_MHZ = "10Mhz";
	/**
	 * Return code from wmxDMopen and wmxDMclose that means success; any other value is treated as
	 * failure.
	 */
	private static final int HIM_MNG_RET_SUCCESS = 0;
	/**
	 * Running total of network-entry stage times. handleWimaxStateChanged resets it and sums the
	 * stage times on a connected state, and handledDHCPDuration adds each DHCP time to it; being
	 * static, it is shared by every instance of the activity.
	 */
	public static int neTotalTimes = 0;

	// To control Open device
	private boolean m_bOpenDevice = false;
	/**
	 * Set by WiMax_StartDM when the start request is sent, not when it is confirmed, and also by
	 * basic status packets; WiMax_StopDM and CMD_STOP_CNF clear it.
	 */
	private boolean m_bDMStarted = false;
	/**
	 * Set when the neighbor-list request is sent and cleared only by WiMax_StopNBR, so a second
	 * request is refused until a stop.
	 */
	private boolean m_bNBRStarted = false;
	/**
	 * Records whether mReceiver is registered, so onPause and the idle branch unregister it only
	 * when it is, and it is never registered twice.
	 */
	private boolean m_bReceiver = false;


    /**
     * onResume registers mWstateReceiver only when this is true, and onPause reads it to decide
     * whether to unregister; onResume always sets it, so the onCreate value is overwritten before
     * onPause.
     */
    private boolean isWimaxOn = true;
    /**
     * Set in onCreate for mode values 1 to 4; it blocks both buttons but not the menu items.
     */
    private boolean isWimaxTethered = false;
    /**
     * True from a connected state with detail 6 until the next state broadcast handled past the
     * idle branch; it blocks the DM button only.
     */
    private boolean isIdleMode = false;
    /**
     * These two record what the idle branch stopped, so a later non-idle connected state restarts
     * only those services.
     */
    private boolean isIdleDMStop = false;
    private boolean isIdleNBRStop = false;

	// To Get DM & NBR BR INFO.
	private static final String TEST = "##### TEST #####";
	private WimaxManager mWimaxManager;
	/**
	 * Bridge to the native driver; its qDMMsg queue is the hand-off between the receive thread and
	 * the UI, and both sides read it.
	 */
	WiMAXNative mWiMAXNative = new WiMAXNative();
	/**
	 * Last packet taken from the queue; only doDMUpdateGUI writes it, on the handler's thread.
	 */
	WiMAXNative.DMMsgPkt msgDMPkt;

	//Broadcast feature
    IntentFilter mIntentFilter = new IntentFilter();
    IntentFilter mStateIntentFilter = new IntentFilter();


	//For updating DM UI
	protected Handler mHandler = new Handler();
	/**
	 * Handles the per-connection measurement broadcasts. A missing extra falls back to 0 for RSSI,
	 * frequency and signal level and to 1000 for DHCP time. Actions in the filter with no branch
	 * here, such as NETWORK_IP_CHANGED and WIMAX_RESPONSE, reach the final log.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

             // The action string must match the one added to mIntentFilter in onCreate character
             // for character, including the repeated "wimax" segment.
             if (action.equals("android.net.wimax.wimax.BSID_CHANGED")) {
                 /*BSID Change notification */
                 handleBSIDChanged(intent.getStringExtra("newBSID"));

             } else if (action.equals("android.net.wimax.RSSI_CHANGED")) {
                 /*This will give the actual dbms value */
                 handleSignalChanged(intent.getIntExtra("newRSSI", 0));

             } else if (action.equals("android.net.wimax.FREQUENCY_CHANGED")) {
                 /*Get the current center frequency that the device is using */
                 handleFrequencyChanged(intent.getIntExtra("newFrequency", 0));

             } else if (action.equals("android.net.wimax.WIMAX_DHCP_TIME")) {
                 /*DHCP latency*/
                 handledDHCPDuration(intent.getIntExtra("newDHCPTime", 1000));

             } else if (action.equals("android.net.wimax.SIGNAL_LEVEL_CHANGED")) {
                 /* Signal Level change */
                 handleSignalLevelChanged(intent.getIntExtra("newSignalLevel", 0));

             } else {
                 Log.d(TAG, "BROADCAST RECEIVED.... ELSE>>>>>>>");
             }
        }
	};

    /**
     * Handles connection-state broadcasts; this is the only path into handleWimaxStateChanged.
     */
    private BroadcastReceiver mWstateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // A missing detail extra defaults to 8, which handleWimaxStateDetailChanged labels
        // "De_registration".
        if (action.equals("android.net.wimax.WIMAX_STATE_CHANGE")) {
            handleWimaxStateChanged((WimaxState)intent.getParcelableExtra("WimaxState"),
                    intent.getIntExtra("WimaxStateDetail", 8));

        } else if (action.equals("WimaxStateDetail")) {
            handleWimaxStateDetailChanged(intent.getIntExtra("WimaxStateDetail", 8));
        }
    }
    };

    /**Thread for receiving DM info*/
    Runnable mDMTask = new Runnable()
    {
    	@Override
		public void run() {

    		Log.d(TAG,"DM RECV Thread Start >>>>");
    		while(m_bOpenDevice) //Thread is alive or not
    		{
    			synchronized(mWiMAXNative.qDMMsg)
    			{
    				if(!mWiMAXNative.qDMMsg.isEmpty())
    				{
    					mHandler.post(doDMUpdateGUI);
		    		}
    			}
    		}// end while

    		Log.d(TAG,"DM RECV Thread stop.");
    	}// end run
    };// end thread

    /**Display the DMMesg received */
    private Runnable doDMUpdateGUI = new Runnable() {
		@Override
		public void run() throws NoSuchElementException {

    		// Checked again because earlier posted runs may already have drained the queue; each
    		// run handles at most one packet.
    		if(!mWiMAXNative.qDMMsg.isEmpty())
    		{

    			// Any exception while dispatching a packet is printed and dropped, so one bad
    			// packet does not stop later updates.
    			try{

    				msgDMPkt= mWiMAXNative.qDMMsg.poll(); //PoPup Message

    				// Start confirmations and basic status packets both go through ProcessDMData,
    				// but only basic status marks DM as started. A stop confirmation clears the
    				// signal views, and neighbor on/off confirmations are only logged.
    				switch(msgDMPkt.code)
    				{
    				case CMD_START_CNF:
    					Log.d(TAG,"CMD_START_CNF received");
    					ProcessDMData(msgDMPkt);
    					break;

    				case CMD_STOP_CNF:
    					Log.d(TAG,"CMD_STOP_CNF received");
    					ProcessClrDMData();
    					m_bDMStarted = false;
    					break;

    				case CMD_NBR_CELL_INFO:
    					Log.d(TAG,"CMD_NBR_CELL_INFO received");
    					ProcessNbrInfo(msgDMPkt);
    					break;

    				case CMD_NBR_CELL_INFO_ON_CNF:
    					Log.d(TAG,"CMD_NBR_CELL_INFO_ON_CNF received");
    					break;

    				case CMD_NBR_CELL_INFO_OFF_CNF:
    					Log.d(TAG,"CMD_NBR_CELL_INFO_OFF_CNF received");
    					break;

    				case CMD_BASIC_STATUS_INFO:
    					ProcessDMData(msgDMPkt);
    					// Basic status packets both display data and mark DM as started.
    					m_bDMStarted = true;
    					break;

    				default:
    					Log.d(TAG,"UNKNOWN INFO RECEIVED "+msgDMPkt.code);
    					break;

    				} // END switch
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}// END if(!mWiMAXNative.qDMMsg.isEmpty())
    	}// end run
    };// end runable

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	Log.d(TAG,	  "WiMAX DM APP STARTED! - j.doe");

    	/*WiMAX*/
    	mWimaxManager = (WimaxManager)getSystemService("WiMax");

    	// Any status other than enabled is treated as modem off.
    	if(mWimaxManager.getWimaxStatus() != WimaxManager.WIMAX_STATUS_ENABLED)
    	{
            Toast.makeText(this, "WiMAX modem is OFF or VI,\nPlease Turn on WiMAX in Settings!", Toast.LENGTH_LONG).show();
    		Log.d(TAG,"WiMAX modem is OFF");
            isWimaxOn = false;
    	}

    	setContentView(R.layout.main);

        // Only the state-change action goes into the state filter; every measurement action goes
        // into mIntentFilter.
        mStateIntentFilter.addAction("android.net.wimax.WIMAX_STATE_CHANGE");

        mIntentFilter.addAction("android.net.wimax.NETWORK_IP_CHANGED");
        mIntentFilter.addAction("android.net.wimax.wimax.BSID_CHANGED");
        mIntentFilter.addAction("android.net.wimax.RSSI_CHANGED");
        mIntentFilter.addAction("android.net.wimax.SIGNAL_LEVEL_CHANGED");
        mIntentFilter.addAction("android.net.wimax.FREQUENCY_CHANGED");
        mIntentFilter.addAction("android.net.wimax.WIMAX_DHCP_TIME");

   	    mWimaxManager.getRadioInfo();

        mIntentFilter.addAction("android.net.wimax.WIMAX_RESPONSE");


        TabHost tabs = (TabHost) findViewById(R.id.tabhost);
        // A TabHost found by id must have setup() called before tabs are added.
        tabs.setup();

        TabHost.TabSpec spec = tabs.newTabSpec("tag1");

        spec.setContent(R.id.tab1);
        spec.setIndicator("Basic Staus");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("tag2");
        spec.setContent(R.id.tab2);
        spec.setIndicator("DebugMonitor");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("tag3");
        spec.setContent(R.id.tab3);
        spec.setIndicator("NEIGHBOR LISTS");
        tabs.addTab(spec);

        tabs.setCurrentTab(0);


        Button button = (Button) findViewById(R.id.BT_START_DM);
        button.setOnClickListener(this);

        Button button1 = (Button) findViewById(R.id.BT_NBR_LIST_REQ);
        button1.setOnClickListener(this);

        // The state view starts with the modem-off text; a later state broadcast or one of the
        // mode branches below replaces it.
        TextView eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_STATE);
        eTxt.setText("MODEM is OFF,\nPlease Turn on WiMAX @Settings");
                eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_MODE);

        // Mode values 1 to 4 each set isWimaxTethered, write a mode label and replace the state
        // text with "No SDIO mode"; any other value leaves both views as they were.
        if(mWimaxManager.getWimaxMode() == 1)
        {
            eTxt.setText("Tethered Mode - DM not displayed in PDA");
            isWimaxTethered = true;
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_STATE);
            eTxt.setText("No SDIO mode");
        }
        else if(mWimaxManager.getWimaxMode() == 2)
        {
            eTxt.setText("Backhaul Mode - DM not displayed in PDA");
            isWimaxTethered = true;
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_STATE);
            eTxt.setText("No SDIO mode");
        }
        else if(mWimaxManager.getWimaxMode() == 4 ||
            mWimaxManager.getWimaxMode() == 3)
        {
            eTxt.setText("XCAL Mode - DM not displayed in PDA");
            isWimaxTethered = true;
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_STATE);
            eTxt.setText("No SDIO mode");
        }
        else if(mWimaxManager.getWimaxMode() == 2)
        {
            eTxt.setText("SCAN ONLY Mode - DM not displayed in PDA");
            isWimaxTethered = true;
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_STATE);
            eTxt.setText("No SDIO mode");
        }
        else if(mWimaxManager.getWimaxMode() == 1)
        {
            eTxt.setText("FULL Mode - DM not displayed in PDA");
            isWimaxTethered = true;
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_STATE);
            eTxt.setText("No SDIO mode");
        }

    }

    @Override
	protected void onStart() {
		super.onStart();
		// The activity is about to become visible.
	}

   @Override
   protected void onDestroy() {
            Log.d(TAG, "onDestroy");
            super.onDestroy();
            if (m_bOpenDevice)
            {
                CloseDevice();
            }
	}




    public void onClick(View v) 
    {
        switch (v.getId()) 
        {
        	// Refusals are checked in order: already started, then tethered, then idle, so an
        	// already started DM gets its own message even in tethered mode.
        	case R.id.BT_START_DM:
            {
            	if(m_bDMStarted)
            		Toast.makeText(this, "DM already Started!!", 5000).show();
                else if(isWimaxTethered)
                    Toast.makeText(this, "WiMAX Tethered Mode, DM not displayed in PDA!!", 5000).show();
                else if (isIdleMode)
                    Toast.makeText(this, "Idle Mode DM cannot be started!!", 5000).show();
                else
                {
                    // The driver must be opened before the start command; WiMax_StartDM only logs
                    // when it is not open. A driver still open is not opened again.
                    if (!m_bOpenDevice)
                        OpenDevice();
                    WiMax_StartDM();
                }
            }
            break;
            
        	// Neighbor lists are not refused in idle mode here, but WiMax_StartNBRList still
        	// requires an open driver and a started DM.
        	case R.id.BT_NBR_LIST_REQ:
            {
            	if(m_bNBRStarted)
            		Toast.makeText(this, "NBR req already Started!!", 5000).show();
                else if(isWimaxTethered)
                    Toast.makeText(this, "WiMAX Tethered Mode, DM not displayed in PDA!!", 5000).show();
                else
                	WiMax_StartNBRList();
            }
            break;

        	default:
            break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        case R.id.MENU_START_DM:

            try {
            	if(m_bDMStarted)
            		Toast.makeText(this, "DM already Started!!", 5000).show();
            	else
            		WiMax_StartDM();
                return true;
            } catch (Exception e) {
                return true;
            }

        case R.id.MENU_REQ_NBR_LIST:
            try {
            	if(m_bNBRStarted)
            		Toast.makeText(this, "NBR req already Started!!", 5000).show();
            	else
            			WiMax_StartNBRList();
                return true;
            } catch (Exception e) {
                return true;
            }

        default:
            return false;
        }
    }


	/**
	 * Only a successful open sets m_bOpenDevice, and only then does it start a receive thread;
	 * onClick calls this only while the driver is closed, so each open starts one thread.
	 */
	private void OpenDevice() {
			int ret;
			ret = mWiMAXNative.wmxDMopen(); // Open WiMAX Driver
			if(ret != HIM_MNG_RET_SUCCESS)
			{
				Toast.makeText(this, "Modem OFF or Opening driver Failed", 5000).show();
				Log.d(TAG,"OpenDevice fail !!!"+ret);
				m_bOpenDevice = false;
			}
			else
				{
	   			   m_bOpenDevice = true;

			    }

			/*Thread handling */
			if(m_bOpenDevice == true)
			{
				Thread thr = new Thread(null, mDMTask, "RecvDMMsg");//Start Thread to receive DM Mesg
				thr.start();
			}

	}// end OpenDevice


    /*ACK*/
    protected void ProcessDMAck(WiMAXNative.DMMsgPkt msgDMPkt) {
    	Log.d(TAG,"<<<< DM ProcessAck");
    }// end ProcessDMAck

/*Process the DM data to display it in the corresponding screen*/
    protected void ProcessDMData(WiMAXNative.DMMsgPkt msgDMPkt) {
        TextView eTxt=null;
        // TYPE_ALL and unknown types map to no view; only the unknown ones are logged.
        switch(msgDMPkt.typeId)
        {
        	case TYPE_RSSI:
                eTxt = (TextView) findViewById(R.id.SP_SIGNAL_RSSI);
        		break;
        	case TYPE_CINR:
                eTxt = (TextView) findViewById(R.id.SP_SIGNAL_CINR);
        		break;
        	case TYPE_TXPWR:
                eTxt = (TextView) findViewById(R.id.SP_SIGNAL_TXPWR);
        		break;
        	case TYPE_PER:
            	eTxt = (TextView) findViewById(R.id.SP_SIGNAL_PER);
        		break;
        	case TYPE_DATARATE:
            	eTxt = (TextView) findViewById(R.id.SP_DATARATE);
        		break;
        	case TYPE_PASSLOSS:
            	eTxt = (TextView) findViewById(R.id.SP_PASSLOSS);
        		break;
        	case TYPE_FA:
            	eTxt = (TextView) findViewById(R.id.SP_NETWORK_FA);
        		break;
        	case TYPE_CELLID:
            	eTxt = (TextView) findViewById(R.id.SP_CELLID);
        		break;
        	case TYPE_HO_LATENCY:
            	eTxt = (TextView) findViewById(R.id.SP_HO_LATENCY);
        		break;
        	case TYPE_HO_ATTEMPT:
            	eTxt = (TextView) findViewById(R.id.SP_HO_ATTEMPT);
        		break;
        	case TYPE_MCS_D1:
            	eTxt = (TextView) findViewById(R.id.SP_MCS_D1);
        		break;
        	case TYPE_MCS_D2:
            	eTxt = (TextView) findViewById(R.id.SP_MCS_D2);
        		break;
        	case TYPE_MCS_U1:
            	eTxt = (TextView) findViewById(R.id.SP_MCS_U1);
        		break;
        	case TYPE_MCS_U2:
            	eTxt = (TextView) findViewById(R.id.SP_MCS_U2);
        		break;
        	case TYPE_MACSTATE:
                eTxt = (TextView) findViewById(R.id.ET_MAC_STATE);
        		break;
        	case TYPE_FWVER:
                eTxt = (TextView) findViewById(R.id.ET_MAC_VER);
        		break;
        	case TYPE_ALL:
        		break;
        	default:
                Log.d(TAG,"Unknown DM code : ," + msgDMPkt.code + " typeID: "+msgDMPkt.typeId);
                break;

        }// end of switch
        // Types without a view have nothing to display
        if (eTxt != null)
            eTxt.setText(msgDMPkt.data);
    	return;
    }


    /**
     * Unlike ProcessDMData, unknown types fall back to the base-station view, so every neighbor
     * packet writes its data somewhere.
     */
    protected void ProcessNbrInfo(WiMAXNative.DMMsgPkt msgDMPkt) {
    	 TextView eTxt;
         switch(msgDMPkt.typeId)
         {
         	case TYPE_NBR_BS:
             	eTxt = (TextView) findViewById(R.id.SP_NEIGHBOR_INFO_BS);
         		break;
         	case TYPE_NBR_INTRA_BS:
             	eTxt = (TextView) findViewById(R.id.SP_NEIGHBOR_INTRA_INFO);
         		break;
         	case TYPE_NBR_INTRA_BS2:
             	eTxt = (TextView) findViewById(R.id.SP_NEIGHBOR_INTRA_INFO2);
         		break;
         	case TYPE_NBR_INTRA_BS3:
             	eTxt = (TextView) findViewById(R.id.SP_NEIGHBOR_INTRA_INFO3);
         		break;
         	case TYPE_NBR_INTER_BS:
             	eTxt = (TextView) findViewById(R.id.SP_NEIGHBOR_INTER_INFO);
             	break;
          	default:
        		eTxt = (TextView) findViewById(R.id.SP_NEIGHBOR_INFO_BS);
        		break;
         }// end of switch
     eTxt.setText(msgDMPkt.data);
 	return;
    }

    /**
     * Runs on a stop confirmation. The MAC state view gets a fixed message and four signal views
     * are reset to "-"; the other DM views keep their last values.
     */
    protected void ProcessClrDMData() {
    	Log.d(TAG,"<<<< DM ClearData");
       //Clear DM values
        TextView eTxt = (TextView) findViewById(R.id.ET_MAC_STATE);
        eTxt.setText("Modem is VI mode, DM cannot display information properly");

    	eTxt = (TextView) findViewById(R.id.SP_SIGNAL_CINR);
    	eTxt.setText("-");
    	eTxt = (TextView) findViewById(R.id.SP_SIGNAL_RSSI);
    	eTxt.setText("-");
    	eTxt = (TextView) findViewById(R.id.SP_SIGNAL_TXPWR);
    	eTxt.setText("-");
        eTxt = (TextView) findViewById(R.id.SP_SIGNAL_PER);
        eTxt.setText("-");

   	 return;
    }// end ProcessClrDMData



	/**
	 * Stop commands go out first while the driver is still open; each is sent only if its flag
	 * says the service is running.
	 */
	private void CloseDevice()
	{
		WiMax_StopDM();
		WiMax_StopNBR();
			try
			{
				// This pause sits between the stop commands and the close; it blocks the calling
				// thread, which is the UI thread for onDestroy.
				Thread.sleep(300);
			} catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}


		Thread thr = new Thread(null, mDMTask, "RecvDMMsg");
		thr.interrupt();
		
	int ret;
            Log.d(TAG,"[DM] driver closing Started!!!"  );
			// On failure m_bOpenDevice stays true, so the receive loop keeps running; on success
			// it turns false, which ends mDMTask's loop.
			ret = mWiMAXNative.wmxDMclose(); // Close WiMAX Driver
			if(ret != HIM_MNG_RET_SUCCESS)
			{
    			Toast.makeText(this, "[DM] Device Driver is Failed", 5000).show();
    			Log.d(TAG,"[DM] CloseDevice fail!!!"+ret);
    			m_bOpenDevice = true;

			}
			else
			{
				m_bOpenDevice = false;
				Toast.makeText(this, "[DM] Driver Close OK", 5000).show();
				Log.d(TAG,"[DM] CloseDevice Success!!!");
			}


	}// end CloseDevice

	private void WiMax_StartNBRList()
	{

		// NBR needs both an open driver and a started DM. The flag is set before
		// CMD_NBR_CELL_INFO_ON_REQ is sent.
		if(!m_bOpenDevice)
		{
			Toast.makeText(this, "Device Driver is not opened yet", 5000).show();
			Log.d(TAG,"OpenDevice fail !!!" );
		}
		else
		{
	    // m_bDMStarted is set when the start request is sent, so a neighbor request is allowed
	    // before CMD_START_CNF arrives.
	    if(m_bDMStarted)
	    {
			Toast.makeText(this, "NBR will be started...", 5000).show();
	        Log.d(TAG,"Send NBR LIST REQ cmd......!!!");
	        	m_bNBRStarted = true;
			mWiMAXNative.SendDMCmd(CMD_NBR_CELL_INFO_ON_REQ);
	    }
		else
		{
			Toast.makeText(this, "DM should be started before NBR list Req..", 5000).show();
			Log.d(TAG,"DM should be started before NBR list Req....!!!");
		}
		}
	}
	/**
	 * It does not check m_bDMStarted; the callers that need that check make it, and the
	 * idle-restart path calls this directly.
	 */
	private void WiMax_StartDM()
	{

		if(!m_bOpenDevice)
		{
			Log.d(TAG,"OpenDevice fail !!!" );
		}
		else
		{
			Toast.makeText(this, "DM starting...", 5000).show();
	        Log.d(TAG,"Send DM start cmd......!!!");
	        // The flag is set before the command is sent, so a second button press is refused even
	        // if the confirmation never comes.
	        m_bDMStarted = true;
			mWiMAXNative.SendDMCmd(CMD_START_REQ);
		}

	}

	/**
	 * Sends the stop only when DM is marked started and clears the flag afterward, so calling this
	 * twice sends one stop.
	 */
	private void WiMax_StopDM()
	{

	    if(m_bDMStarted)
	    {
	        Log.d(TAG,"Send DM stop command..!!!");
			mWiMAXNative.SendDMCmd(CMD_STOP_REQ);
	        m_bDMStarted = false;
	    }
		else
		{
			Log.d(TAG,"DM is not started, no stopDM msg sends....!!!");
		}
	}

	/**
	 * Same pattern for neighbor lists: one stop per start, and no command when NBR was not
	 * requested.
	 */
	private void WiMax_StopNBR()
	{

	    if(m_bNBRStarted)
	    {
	        Log.d(TAG,"Send NBR stop command..!!!");
			mWiMAXNative.SendDMCmd(CMD_NBR_CELL_INFO_OFF_REQ);
	        m_bNBRStarted = false;
	    }
		else
		{
			Log.d(TAG,"NBR is not started, no stopNBR msg sends....!!!");
		}
	}

	/**
	 * Sends a basic status request with an empty payload through ManageDMTxPkt rather than
	 * SendDMCmd.
	 */
	private void ReadDMData()
	{
		mWiMAXNative.ManageDMTxPkt(CMD_BASIC_STATUS_INFO, "");
	}



	@Override
	protected void onResume() 
	{
		 super.onResume();
		 if(mWimaxManager.isWimaxEnabled())
         {
              Log.d(TAG,"Modem is ON");
              /*Register broadcast receiver */
              registerReceiver(mWstateReceiver, mStateIntentFilter);
              isWimaxOn = true;
         }
	      else
	      {
              Log.d(TAG,"Modem is OFF");
              isWimaxOn = false;
              TextView eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_STATE);
              eTxt.setText("MODEM is OFF,\nPlease Turn on WiMAX @Settings");
             }
	}
	

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		if(m_bReceiver)
		{
		   	unregisterReceiver(mReceiver);
			m_bReceiver = false;
		}

        if(isWimaxOn)
        {
            unregisterReceiver(mWstateReceiver);
        }
    }

    /**
     * Turns a state into a rank from 1 to 9 in connection order; UNKNOWN, null and any unlisted
     * state give 9. The caller tests for a rank above 1, so READY (4) reads device info and
     * INITIALIZING (1) does not.
     */
    private int checkWiMAXState(WimaxState wimaxState) {
        int EnumValue = 0;
        if (wimaxState == WimaxState.INITIALIZING) {
            EnumValue = 1;
        } else if (wimaxState == WimaxState.INITIALIZED) {
            EnumValue = 2;
        } else if (wimaxState == WimaxState.SCANNING) {
            EnumValue = 3;
        } else if (wimaxState == WimaxState.READY) {
            EnumValue = 4;
        } else if (wimaxState == WimaxState.CONNECTING) {
            EnumValue = 5;
        } else if (wimaxState == WimaxState.CONNECTED) {
            EnumValue = 6;
        } else if (wimaxState == WimaxState.DISCONNECTING) {
            EnumValue = 7;
        } else if (wimaxState == WimaxState.DISCONNECTED) {
            EnumValue = 8;
        } else if (wimaxState == WimaxState.UNKNOWN) {
            EnumValue = 9;
        } else {
            EnumValue = 9;
        }
        return EnumValue;
    }

    /**
     * Steps run in a set order. The idle case, connected with detail 6, returns early after
     * stopping services. A non-idle connected state restarts what idle stopped. Any state past
     * INITIALIZING reads device info. Connected fills the network views, and disconnected or
     * unknown blanks them.
     */
    private void handleWimaxStateChanged(WimaxState wimaxState, int wimaxExtraState) {
        TextView eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_STATE);
        // For example CONNECTED with detail 5 shows the state's string form followed by
        // "(Registered)".
        if (wimaxState == WimaxState.CONNECTING || wimaxState == WimaxState.CONNECTED) {
            eTxt.setText(wimaxState.toString() + " (" + handleWimaxStateDetailChanged(wimaxExtraState) + ")");
        }
        else if (wimaxState == WimaxState.DISCONNECTED )
        {
            eTxt.setText("DISCONNECTED (VI)");
        }
        else
        {
         eTxt.setText(wimaxState.toString());
        }

        /*Unregister the receiver during the IDLE mode*/
        if ((wimaxState == WimaxState.CONNECTED) && (wimaxExtraState == 6))
        {
            isIdleMode = true;
            Log.i(TAG, "IDLE state Unregister receivers and return");

            if (m_bReceiver)
            {
                unregisterReceiver(mReceiver);
                m_bReceiver = false;
            }

            if (m_bDMStarted)
            {
                WiMax_StopDM();
                isIdleDMStop = true;
            }

            if (m_bNBRStarted)
            {
                WiMax_StopNBR();
                isIdleNBRStop = true;
            }

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_FREQUENCY);
            eTxt.setText(" - ");

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_BSID);
            eTxt.setText(" - ");

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_RSSI);
            eTxt.setText(" - ");

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_CINR);
            eTxt.setText(" - ");

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_BANDWIDTH);
            eTxt.setText(" - ");

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_DUPLEXMODE);
            eTxt.setText(" - ");

            return;
        }


        // Only what the idle branch stopped is restarted, and DM goes first: WiMax_StartNBRList
        // refuses unless m_bDMStarted is set, and WiMax_StartDM sets it before sending.
        if ((wimaxState == WimaxState.CONNECTED) && (wimaxExtraState != 6) && isIdleMode)
        {
             if (isIdleDMStop)
             {
                 WiMax_StartDM();
             }

             if (isIdleNBRStop)
             {
                 WiMax_StartNBRList();
             }
             isIdleMode = false;
        }
        // Any state that reaches this point ends idle mode, including states other than connected,
        // which end it without restarting anything.
        isIdleMode = false;

        if (checkWiMAXState(wimaxState) > 1) {
            DeviceInfo devInfo = mWimaxManager.getDeviceInformation();

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_MACADDR);
            // The MAC address and software version are read on every state broadcast past
            // INITIALIZING, not only on connect.
            String dStr = devInfo.getMacAddressString();
            eTxt.setText(dStr);

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_NETWORKID);
            dStr = devInfo.getSwVersion().getVersion();
            eTxt.setText(dStr);
        }


        if (wimaxState == WimaxState.CONNECTED) {

            // Signal, frequency, BSID and DHCP broadcasts are received only after a connected
            // state. m_bReceiver records this for onPause and the idle branch, and keeps it from
            // being registered twice.
            if (!m_bReceiver) {
                registerReceiver(mReceiver, mIntentFilter);
                m_bReceiver = true;
            }

            NspInfo nspInfo = mWimaxManager.getConnectedNSP();
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_NSP_NAME);
            String sStr = nspInfo.getName();
            eTxt.setText(sStr);

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_NSP_ID);
            sStr = Integer.toString(nspInfo.getNspId());
            eTxt.setText(sStr);

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_NAP_ID);
            sStr = nspInfo.getNapId();
            eTxt.setText(sStr);

            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_NSP_ACTIVATED);
            boolean bActived = nspInfo.isActivated();
            if (bActived)eTxt.setText("Activated");
            else eTxt.setText("False");

            WimaxInfo WiMAXInfo = mWimaxManager.getConnectionInfo();
            StringBuffer str = new StringBuffer();
            // The connection's IP address is stored as an int whose lowest byte is the first
            // octet; putAddress writes it in dotted form.
            putAddress(str, WiMAXInfo.getIpAddress());
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_IP_ADDR);
            eTxt.setText(str);



            DhcpInfo info = mWimaxManager.getDhcpInfo();
            str = new StringBuffer();
            putAddress(str, info.gateway);
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_GW);
            eTxt.setText(str);

            StringBuffer str2 = new StringBuffer();
            putAddress(str2, info.netmask);
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_NETMASK);
            eTxt.setText(str2);

            StringBuffer str3 = new StringBuffer();
            putAddress(str3, info.dns1);
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_DNS1);
            eTxt.setText(str3);

            StringBuffer str4 = new StringBuffer();
            putAddress(str4, info.dns2);
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_DNS2);
            eTxt.setText(str4);

            StringBuffer str5 = new StringBuffer();
            putAddress(str5, info.serverAddress);
            eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_DHCP);
            eTxt.setText(str5);

            /*During "IDLE" reset the Frequencies/BW/BSID/RSSI/CINR */
            if (wimaxExtraState == 6)
            {
                eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_FREQUENCY);
                eTxt.setText(" - ");

                eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_BSID);
                eTxt.setText(" - ");

                eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_RSSI);
                eTxt.setText(" - ");

                eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_CINR);
                eTxt.setText(" - ");

                eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_BANDWIDTH);
                eTxt.setText(" - ");

                eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_DUPLEXMODE);
                eTxt.setText(" - ");
            }

            // Indices 0 to 4 fill the init, SBC, PKM, REG and DSA views, which needs at least five
            // elements, while the total adds every element. For example {100,200,300,400,500}
            // gives a total of 1500, and a later DHCP time of 250 makes 1750.
            int[] nNEtimes = mWimaxManager.getNetworkEntryCompleteTimes();
            if (nNEtimes != null)
            {
                // The reset keeps repeated connected broadcasts from adding the same stage times
                // twice.
                neTotalTimes = 0; // To display total
                /*Updating the SC NE LATENCY UI */
                eTxt = (TextView) findViewById(R.id.SP_NE_LATENCY_INIT);
                String neStr =  Integer.toString(nNEtimes[0]);
                neStr = neStr + " ms";
                eTxt.setText(neStr);
                eTxt = (TextView) findViewById(R.id.SP_NE_LATENCY_SBC);
                neStr =  Integer.toString(nNEtimes[1]);
                neStr = neStr + " ms";
                eTxt.setText(neStr);
                eTxt = (TextView) findViewById(R.id.SP_NE_LATENCY_PKM);
                neStr =  Integer.toString(nNEtimes[2]);
                neStr = neStr + " ms";
                eTxt.setText(neStr);
                eTxt = (TextView) findViewById(R.id.SP_NE_LATENCY_REG);
                neStr =  Integer.toString(nNEtimes[3]);
                neStr = neStr + " ms";
                eTxt.setText(neStr);
                eTxt = (TextView) findViewById(R.id.SP_NE_LATENCY_DSA);
                neStr =  Integer.toString(nNEtimes[4]);
                neStr = neStr + " ms";
                eTxt.setText(neStr);
                for (int i= 0; i < nNEtimes.length; i++)
                {
                    neTotalTimes = neTotalTimes + nNEtimes[i];
                }
            }

        } else if ((wimaxState == WimaxState.DISCONNECTED) || (wimaxState == WimaxState.UNKNOWN)) {

	               eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_FREQUENCY);
		       eTxt.setText(" - ");

		      eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_BSID);
		      eTxt.setText(" - ");

		      eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_RSSI);
		      eTxt.setText(" - ");

		      eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_CINR);
		      eTxt.setText(" - ");

                      eTxt = (TextView) findViewById(R.id.SP_WIMAX_IP_ADDR);
                      eTxt.setText("0.0.0.0");

		      eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_BANDWIDTH);
		      eTxt.setText(" - ");

		      eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_DUPLEXMODE);
		      eTxt.setText(" - ");
       	}
    }

/**
 * Turns a numeric connection detail into a label; 0 to 8 have names and anything else gives "Err".
 */
private String handleWimaxStateDetailChanged(int wimaxDetailState) {
    String extraState;

        switch (wimaxDetailState) {

            case 0:
                extraState = "Ranging";
                break;

            case 1:
                extraState = "SBC";
                break;

            case 2:
                extraState = "PKM";
                break;

            case 3:
                extraState = "REG";
                break;

            case 4:
                extraState = "DSX";
                break;

            case 5:
                extraState = "Registered";
                break;

            case 6:
                extraState = "Idle";
                break;

            case 7:
                extraState = "IP_Renew";
                break;

            case 8:
                extraState = "De_registration";
                break;

            default:
                extraState = "Err";
                break;
        } // end switch

      return extraState;
    }

    /**
     * The broadcast value is not used; both readings come from getConnectionInfo. Both must pass
     * their thresholds, or both views show " - ". For example RSSI -80 and CINR 15 show "-80 dBm"
     * and "15 dB", while RSSI -125 blanks both.
     */
    private void handleSignalChanged(int rssi) {

        synchronized (this) {
            WimaxInfo WiMAXInfo = mWimaxManager.getConnectionInfo();

            Log.d("--> TEST <--", "handleSignalChanged ====> " + "");

            String sRssi;
            String sCinr;
            if ((WiMAXInfo.getRssi() > -120) && (WiMAXInfo.getCINR() > -24))
            {
                sRssi = Integer.toString(WiMAXInfo.getRssi());
                sRssi += RSSI_UNITS;
                sCinr = Integer.toString(WiMAXInfo.getCINR());
                sCinr += CINR_UNITS;
            }
            else
            {
                sRssi = " - ";
                sCinr = " - ";
            }

            TextView eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_RSSI);
            eTxt.setText(sRssi);

            TextView eTxt1 = (TextView) findViewById(R.id.SP_WIMAX_API_CINR);
            eTxt1.setText(sCinr);
        }
    }

    /**
     * Only logs the level; no view changes.
     */
    private void handleSignalLevelChanged(int level) {

        synchronized (this) {
            Log.d(TEST, "<======= SignalLevelChanged ====> %d" + level);
        }
    }


    /**
     * A broadcast without a BSID extra shows "-" instead of clearing the view.
     */
    private void handleBSIDChanged(String bsid) {
        synchronized (this) {

            TextView eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_BSID);
            if (bsid != null)
                eTxt.setText(bsid);
            else
                eTxt.setText("-");
        }
    }

    /**
     * Each broadcast adds its time to the total from the last connected state. With stage times
     * summing to 1500 and a DHCP time of 250, the total shows "1750 ms"; a second DHCP broadcast
     * before the next connected state would add again.
     */
    private void handledDHCPDuration(int dhcpTime) {
        synchronized (this) {
             /*Updating the SC NE LATENCY UI */
             TextView eTxt = (TextView) findViewById(R.id.SP_NE_LATENCY_IP);
             String dhcpStr =  Integer.toString(dhcpTime);
             dhcpStr = dhcpStr + " ms";
             eTxt.setText(dhcpStr);
             neTotalTimes = neTotalTimes + dhcpTime;
             eTxt = (TextView) findViewById(R.id.SP_NE_LATENCY_TOTAL);
             String totalNeStr =  Integer.toString(neTotalTimes);
             totalNeStr = totalNeStr + " ms";
             eTxt.setText(totalNeStr);

        }
    }

    /**
     * Zero and negative frequencies show as "0". convertToCG must run before the bandwidth view is
     * read because it sets mBandW. For example 2521750 shows "2521750 Hz (B)" with 5Mhz, while
     * 2518500 shows "(AB)" with 10Mhz.
     */
    private void handleFrequencyChanged(int freq) {
        synchronized (this) {
            TextView eTxt = (TextView) findViewById(R.id.SP_WIMAX_API_FREQUENCY);
            String sFrequency;
            if (freq > 0)
                sFrequency = Integer.toString(freq);
            else
                sFrequency = "0";

            sFrequency += FREQUENCY_UNITS;
            sFrequency = sFrequency + " " + convertToCG(freq);
            eTxt.setText(sFrequency);
            TextView eTxt1 = (TextView) findViewById(R.id.SP_WIMAX_API_BANDWIDTH);
            eTxt1.setText(mBandW);

            TextView eTxt2 = (TextView) findViewById(R.id.SP_WIMAX_API_DUPLEXMODE);
            eTxt2.setText("TDD");
        }
    }



    private static void putAddress(StringBuffer buf, int addr) {
        buf.append(addr & 0xff).
            append('.').
            append((addr >>>= 8) & 0xff).
            append('.').
            append((addr >>>= 8) & 0xff).
            append('.').
            append((addr >>>= 8) & 0xff);
    }
    /**
     * Matches exact center frequencies in Hz to a channel-group label; any unlisted value gives
     * "(ERR)". As a side effect it resets mBandW to 10Mhz and lowers it to 5Mhz only for
     * single-letter groups such as "A" or "B4", so a pair such as "AB" keeps 10Mhz.
     */
    private String convertToCG(int freq)
    {
    	String fccCG = "ERR";
    	mBandW = TEN_MHZ;
    	switch(freq)
    	{
	    	case 2499000: fccCG = "B1"; mBandW = FIVE_MHZ;
	    	break;
    		case 2505250:
   			case 2510250:
   			case 2515250:
	   			fccCG = "A"; mBandW = FIVE_MHZ;
	   		break;
   			case 2508500:
			case 2518500:
			case 2528500:
				fccCG = "AB";
			break;
   			case 2521750:
   			case 2526750:
   			case 2531750:
	   			fccCG = "B"; mBandW = FIVE_MHZ;
			break;
   			case 2525000:
   			case 2535000:
   			case 2545000:
   				fccCG = "BC";
   			break;
   			case 2538250:
   			case 2543250:
   			case 2548250:
				fccCG = "C"; mBandW = FIVE_MHZ;
			break;
			case 2541500:
			case 2551500:
			case 2561500:
				fccCG = "CD";
			break;
			case 2554750:
			case 2559750:
			case 2564750:
				fccCG = "D"; mBandW = FIVE_MHZ;
			break;
			case 2575000:
				fccCG = "A4";mBandW = FIVE_MHZ;
			break;
			case 2578000:
				fccCG = "A4B4";
			break;
			case 2581000:
				fccCG = "B4";mBandW = FIVE_MHZ;
			break;
			case 2584000:
				fccCG = "C4D4";
			break;
			case 2587000:
				fccCG = "C4";mBandW = FIVE_MHZ;
			break;
			case 2590000:
				fccCG = "G4F4";
			break;
			case 2593000:
				fccCG = "D4"; mBandW = FIVE_MHZ;
			break;
			case 2596000:
				fccCG = "B4C4";
			break;
			case 2599000:
				fccCG = "G4"; mBandW = FIVE_MHZ;
			break;
			case 2602000:
				fccCG = "D4G4";
			break;
			case 2605000:
				fccCG = "F4"; mBandW = FIVE_MHZ;
			break;
			case 2608000:
				fccCG = "F4E4";
			break;
			case 2611000:
				fccCG = "E4"; mBandW = FIVE_MHZ;
			break;
			case 2621000:
				fccCG = "B2"; mBandW = FIVE_MHZ;
			break;
			case 2627250:
			case 2632250:
			case 2637250:
				fccCG = "E"; mBandW = FIVE_MHZ;
			break;
			case 2630500:
			case 2640500:
			case 2650500:
				fccCG = "EF";
			break;
			case 2643750:
			case 2648750:
			case 2653750:
				fccCG = "F"; mBandW = FIVE_MHZ;
			break;
			case 2647000:
			case 2657000:
			case 2667000:
				fccCG = "FH";
			break;
			case 2660250:
			case 2665250:
			case 2670250:
				fccCG = "H"; mBandW = FIVE_MHZ;
			break;
			case 2663500:
			case 2673500:
			case 2683500:
				fccCG = "HG";
			break;
			case 2676750:
			case 2681750:
			case 2686750:
				fccCG = "G"; mBandW = FIVE_MHZ;
			break;
    	}

    	return "(" + fccCG + ")";
    }


    
}
