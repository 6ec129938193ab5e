package com.samsung.wimax.DM;

public final class R {
    /**
     * Utility class to hold resource ids.
     */
    public static final class array {
        public static final int AUTH_POLICY_LIST=0x7f040003;
        public static final int COMMON_DATA_LIST=0x7f040002;
        public static final int MAX_NUM_USED_FA=0x7f040004;
        public static final int SA_FA_INDEX_KR=0x7f040001;
        public static final int SA_FA_INDEX_RUS=0x7f040000;
    }

    /**
     * Utility class to hold resource ids.
     */
    public static final class attr {
    }

    /**
     * Utility class to hold resource ids.
     */
    public static final class drawable {
        public static final int icon=0x7f020000;
    }

    /**
     * Utility class to hold resource ids.
     */
    public static final class id {
        public static final int BT_NBR_LIST_REQ=0x7f080081;
        public static final int BT_START_DM=0x7f08002e;
        public static final int ET_MAC_STATE=0x7f080034;
        public static final int ET_MAC_VER=0x7f080031;
        public static final int Edit_Password=0x7f080083;
        public static final int MENU_REQ_NBR_LIST=0x7f080086;
        public static final int MENU_START_DM=0x7f080085;
        public static final int Ok_Password=0x7f080084;
        public static final int RelativeLayout01=0x7f08002d;
        public static final int RelativeLayout02=0x7f08002f;
        public static final int RelativeLayout03=0x7f080032;
        public static final int RelativeLayout04=0x7f080035;
        public static final int RelativeLayout05=0x7f080038;
        public static final int RelativeLayout06=0x7f08003b;
        public static final int RelativeLayout07=0x7f08003e;
        public static final int RelativeLayout08=0x7f080041;
        public static final int RelativeLayout09=0x7f080044;
        public static final int RelativeLayout11=0x7f08004c;
        public static final int RelativeLayout12=0x7f080047;
        public static final int RelativeLayout13=0x7f080049;
        public static final int RelativeLayout15=0x7f08004f;
        public static final int RelativeLayout16=0x7f080052;
        public static final int RelativeLayout17=0x7f080055;
        public static final int RelativeLayout18=0x7f08005a;
        public static final int RelativeLayout19=0x7f08005f;
        public static final int RelativeLayout20=0x7f08000b;
        public static final int RelativeLayout21=0x7f080060;
        public static final int RelativeLayout31=0x7f080062;
        public static final int RelativeLayout32=0x7f080065;
        public static final int RelativeLayout33=0x7f080072;
        public static final int RelativeLayout34=0x7f080076;
        public static final int RelativeLayout35=0x7f08007d;
        public static final int RelativeLayout36=0x7f080080;
        public static final int RelativeLayout37=0x7f080079;
        public static final int RelativeLayout38=0x7f08007b;
        public static final int RelativeLayout50=0x7f080002;
        public static final int SP_CELLID=0x7f080046;
        public static final int SP_DATARATE=0x7f08004b;
        public static final int SP_HO_ATTEMPT=0x7f080054;
        public static final int SP_HO_LATENCY=0x7f080051;
        public static final int SP_MCS_D1=0x7f08005c;
        public static final int SP_MCS_D2=0x7f08005e;
        public static final int SP_MCS_U1=0x7f080057;
        public static final int SP_MCS_U2=0x7f080059;
        public static final int SP_NEIGHBOR_INFO_BS=0x7f080075;
        public static final int SP_NEIGHBOR_INTER_INFO=0x7f08007f;
        public static final int SP_NEIGHBOR_INTRA_INFO=0x7f080078;
        public static final int SP_NEIGHBOR_INTRA_INFO2=0x7f08007a;
        public static final int SP_NEIGHBOR_INTRA_INFO3=0x7f08007c;
        public static final int SP_NETWORK_FA=0x7f08004e;
        public static final int SP_NE_LATENCY_DSA=0x7f08006f;
        public static final int SP_NE_LATENCY_INIT=0x7f080067;
        public static final int SP_NE_LATENCY_IP=0x7f080071;
        public static final int SP_NE_LATENCY_PKM=0x7f08006b;
        public static final int SP_NE_LATENCY_REG=0x7f08006d;
        public static final int SP_NE_LATENCY_SBC=0x7f080069;
        public static final int SP_NE_LATENCY_TOTAL=0x7f080064;
        public static final int SP_PASSLOSS=0x7f080043;
        public static final int SP_SIGNAL_CINR=0x7f08003a;
        public static final int SP_SIGNAL_PER=0x7f080040;
        public static final int SP_SIGNAL_RSSI=0x7f080037;
        public static final int SP_SIGNAL_TXPWR=0x7f08003d;
        public static final int SP_WIMAX_API_BANDWIDTH=0x7f08000f;
        public static final int SP_WIMAX_API_BSID=0x7f080013;
        public static final int SP_WIMAX_API_CINR=0x7f080017;
        public static final int SP_WIMAX_API_DHCP=0x7f080023;
        public static final int SP_WIMAX_API_DNS1=0x7f08001f;
        public static final int SP_WIMAX_API_DNS2=0x7f080021;
        public static final int SP_WIMAX_API_DUPLEXMODE=0x7f080011;
        public static final int SP_WIMAX_API_FREQUENCY=0x7f08000d;
        public static final int SP_WIMAX_API_GW=0x7f08001d;
        public static final int SP_WIMAX_API_MACADDR=0x7f080004;
        public static final int SP_WIMAX_API_MODE=0x7f08000a;
        public static final int SP_WIMAX_API_NAP_ID=0x7f080029;
        public static final int SP_WIMAX_API_NETMASK=0x7f08001b;
        public static final int SP_WIMAX_API_NETWORKID=0x7f080006;
        public static final int SP_WIMAX_API_NSP_ACTIVATED=0x7f08002b;
        public static final int SP_WIMAX_API_NSP_ID=0x7f080027;
        public static final int SP_WIMAX_API_NSP_NAME=0x7f080025;
        public static final int SP_WIMAX_API_RSSI=0x7f080015;
        public static final int SP_WIMAX_API_STATE=0x7f080008;
        public static final int SP_WIMAX_IP_ADDR=0x7f080019;
        public static final int TV_CELLID=0x7f080045;
        public static final int TV_DATARATE=0x7f08004a;
        public static final int TV_FRAMERATIO=0x7f080048;
        public static final int TV_HO_ATTEMPT=0x7f080053;
        public static final int TV_HO_LATENCY=0x7f080050;
        public static final int TV_MAC_STATE=0x7f080033;
        public static final int TV_MAC_VER=0x7f080030;
        public static final int TV_MCS_D1=0x7f08005b;
        public static final int TV_MCS_D2=0x7f08005d;
        public static final int TV_MCS_U1=0x7f080056;
        public static final int TV_MCS_U2=0x7f080058;
        public static final int TV_NEIGHBOR_INFO=0x7f080073;
        public static final int TV_NEIGHBOR_INFO_BS=0x7f080074;
        public static final int TV_NEIGHBOR_INTER_INFO=0x7f08007e;
        public static final int TV_NEIGHBOR_INTRA_INFO=0x7f080077;
        public static final int TV_NETWORK_FA=0x7f08004d;
        public static final int TV_NE_LATENCY_DSA=0x7f08006e;
        public static final int TV_NE_LATENCY_INIT=0x7f080066;
        public static final int TV_NE_LATENCY_IP=0x7f080070;
        public static final int TV_NE_LATENCY_PKM=0x7f08006a;
        public static final int TV_NE_LATENCY_REG=0x7f08006c;
        public static final int TV_NE_LATENCY_SBC=0x7f080068;
        public static final int TV_NE_LATENCY_TOTAL=0x7f080063;
        public static final int TV_PASSLOSS=0x7f080042;
        public static final int TV_SIGNAL_CINR=0x7f080039;
        public static final int TV_SIGNAL_PER=0x7f08003f;
        public static final int TV_SIGNAL_RSSI=0x7f080036;
        public static final int TV_SIGNAL_TXPWR=0x7f08003c;
        public static final int TV_WIMAX_API_BANDWIDTH=0x7f08000e;
        public static final int TV_WIMAX_API_BSID=0x7f080012;
        public static final int TV_WIMAX_API_CINR=0x7f080016;
        public static final int TV_WIMAX_API_DHCP=0x7f080022;
        public static final int TV_WIMAX_API_DNS1=0x7f08001e;
        public static final int TV_WIMAX_API_DNS2=0x7f080020;
        public static final int TV_WIMAX_API_DUPLEXMODE=0x7f080010;
        public static final int TV_WIMAX_API_FREQUENCY=0x7f08000c;
        public static final int TV_WIMAX_API_GW=0x7f08001c;
        public static final int TV_WIMAX_API_MACADDR=0x7f080003;
        public static final int TV_WIMAX_API_MODE=0x7f080009;
        public static final int TV_WIMAX_API_NAP_ID=0x7f080028;
        public static final int TV_WIMAX_API_NETMASK=0x7f08001a;
        public static final int TV_WIMAX_API_NETWORKID=0x7f080005;
        public static final int TV_WIMAX_API_NSP_ACTIVATED=0x7f08002a;
        public static final int TV_WIMAX_API_NSP_ID=0x7f080026;
        public static final int TV_WIMAX_API_NSP_NAME=0x7f080024;
        public static final int TV_WIMAX_API_RSSI=0x7f080014;
        public static final int TV_WIMAX_API_STATE=0x7f080007;
        public static final int TV_WIMAX_IP_ADDR=0x7f080018;
        public static final int Text_Password=0x7f080082;
        public static final int tab1=0x7f080001;
        public static final int tab2=0x7f08002c;
        public static final int tab3=0x7f080061;
        public static final int tabhost=0x7f080000;
    }

    /**
     * Utility class to hold resource ids.
     */
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int password=0x7f030001;
    }

    /**
     * Utility class to hold resource ids.
     */
    public static final class menu {
        public static final int menu=0x7f070000;
    }



    /**
     * Utility class to hold resource ids.
     */
    public static final class string {
        public static final int APP_NAME=0x7f050000;
        public static final int APP_TITLE=0x7f050001;
        public static final int ARQ_SUPPORT=0x7f050046;
        public static final int AUTH_POLICY_SUPPORT=0x7f050045;
        public static final int BT_SET=0x7f05004a;
        public static final int CELLID=0x7f050020;
        public static final int DATARATE=0x7f050023;
        public static final int DEVICE_TITLE=0x7f050042;
        public static final int FA_INDEX_0=0x7f050049;
        public static final int FA_INDEX_1=0x7f05004b;
        public static final int FA_INDEX_2=0x7f05004c;
        public static final int FRAMERATIO=0x7f050021;
        public static final int FRAMERATIO_VALUE=0x7f050022;
        public static final int HO_ATTEMPT=0x7f05002a;
        public static final int HO_LATENCY=0x7f050029;
        public static final int HO_TITLE=0x7f050028;
        public static final int IDLE_TIMER=0x7f050047;
        public static final int LOAD_DEFAULT=0x7f05003c;
        public static final int MAC_ADDRESS=0x7f05004d;
        public static final int MAC_DATE=0x7f05004e;
        public static final int MAC_STATE=0x7f05001a;
        public static final int MAC_SVP_INFO=0x7f05004f;
        public static final int MAC_VER=0x7f050019;
        public static final int MAX_NUM_OF_USED_FA=0x7f050044;
        public static final int MCS_D1=0x7f05002c;
        public static final int MCS_D2=0x7f05002d;
        public static final int MCS_TITLE=0x7f05002b;
        public static final int MCS_U1=0x7f05002e;
        public static final int MCS_U2=0x7f05002f;
        public static final int MIMO_ON_OFF=0x7f050043;
        public static final int NAPID=0x7f050050;
        public static final int NEIGHBOR_INFO=0x7f050037;
        public static final int NEIGHBOR_INFO_BS=0x7f050038;
        public static final int NEIGHBOR_INTER_INFO=0x7f05003a;
        public static final int NEIGHBOR_INTRA_INFO=0x7f050039;
        public static final int NETWORK_BSID=0x7f050026;
        public static final int NETWORK_FA=0x7f050025;
        public static final int NETWORK_TITLE=0x7f050024;
        public static final int NE_LATENCY_DSA=0x7f050035;
        public static final int NE_LATENCY_INIT=0x7f050031;
        public static final int NE_LATENCY_IP=0x7f050036;
        public static final int NE_LATENCY_PKM=0x7f050033;
        public static final int NE_LATENCY_REG=0x7f050034;
        public static final int NE_LATENCY_SBC=0x7f050032;
        public static final int NE_LATENCY_TOTAL=0x7f050030;
        public static final int OK=0x7f050053;
        public static final int OMADEV_MODEL_NAME=0x7f050051;
        public static final int OPEN_DEVICE=0x7f05003b;
        public static final int PASSLOSS=0x7f05001f;
        public static final int POWER_CONTROL_ON_OFF=0x7f050048;
        public static final int REQ_NBR_LIST=0x7f05003e;
        public static final int SIGNAL_CINR=0x7f05001b;
        public static final int SIGNAL_PER=0x7f05001e;
        public static final int SIGNAL_PI=0x7f050027;
        public static final int SIGNAL_RSSI=0x7f05001c;
        public static final int SIGNAL_TITLE=0x7f050018;
        public static final int SIGNAL_TXPWR=0x7f05001d;
        public static final int START_DM=0x7f05003d;
        public static final int TAB1=0x7f05003f;
        public static final int TAB2=0x7f050040;
        public static final int TAB3=0x7f050041;
        public static final int Text_Password=0x7f050052;
        public static final int WIMAX_API_BANDWIDTH=0x7f050008;
        public static final int WIMAX_API_BSID=0x7f05000a;
        public static final int WIMAX_API_CINR=0x7f05000c;
        public static final int WIMAX_API_DEVTEMP=0x7f05000d;
        public static final int WIMAX_API_DHCP=0x7f050013;
        public static final int WIMAX_API_DNS1=0x7f050011;
        public static final int WIMAX_API_DNS2=0x7f050012;
        public static final int WIMAX_API_DUPLEXMODE=0x7f050009;
        public static final int WIMAX_API_FREQUENCY=0x7f050007;
        public static final int WIMAX_API_GW=0x7f050010;
        public static final int WIMAX_API_MACADDR=0x7f050003;
        public static final int WIMAX_API_MODE=0x7f050006;
        public static final int WIMAX_API_NAP_ID=0x7f050016;
        public static final int WIMAX_API_NETMASK=0x7f05000f;
        public static final int WIMAX_API_NETWORKID=0x7f050004;
        public static final int WIMAX_API_NSP_ACTIVATED=0x7f050017;
        public static final int WIMAX_API_NSP_ID=0x7f050015;
        public static final int WIMAX_API_NSP_NAME=0x7f050014;
        public static final int WIMAX_API_RSSI=0x7f05000b;
        public static final int WIMAX_API_STATE=0x7f050005;
        public static final int WIMAX_DM_TITLE=0x7f050002;
        public static final int WIMAX_IP_ADDR=0x7f05000e;
    }

    /**
     * Utility class to hold resource ids.
     */
    public static final class style {
        public static final int TextViewSize=0x7f060000;
    }
}
