/*
 * Shared integer codes for the DM message exchange. CMD_ values identify messages, and TYPE_
 * values identify data items. Requests and confirmations come in pairs where the confirmation is
 * the request plus one: start 2/3, stop 4/5, time-frequency 26/27, neighbour-cell on 39/40 and off
 * 41/42.
 */
package com.samsung.wimax.DM;

/**
 * Interface fields are implicitly public static final, so implementing classes in this package can
 * use the names unqualified.
 */
interface DMMsgDefine {
    // code define
    final int CMD_START_REQ = 2;
    final int CMD_START_CNF = 3;
    final int CMD_STOP_REQ = 4;
    final int CMD_STOP_CNF = 5;
    final int CMD_BASIC_STATUS_INFO = 12;
    final int CMD_TIME_FREQ_REQ = 26;
    final int CMD_TIME_FREQ_CNF = 27;

    /**
     * NE_LATENCY and NBR_CELL_INFO have no paired confirmation code.
     */
    final int CMD_NE_LATENCY = 37;
    final int CMD_NBR_CELL_INFO = 38;
    final int CMD_NBR_CELL_INFO_ON_REQ = 39;
    final int CMD_NBR_CELL_INFO_ON_CNF = 40;
    final int CMD_NBR_CELL_INFO_OFF_REQ = 41;
    final int CMD_NBR_CELL_INFO_OFF_CNF = 42;

    // type define
    final int TYPE_CINR = 11;
    final int TYPE_RSSI = 12;
    final int TYPE_CINR_DEV = 13;
    final int TYPE_RSSI_DEV = 14;
    final int TYPE_TXPWR = 15;
    final int TYPE_PER = 16;
    final int TYPE_TXPWRHR = 17;
    final int TYPE_FRAMERATIO = 18;
    final int TYPE_DATARATE = 19;

    final int TYPE_FA = 31;
    final int TYPE_ACRID = 33;
    final int TYPE_RASID = 34;

    final int TYPE_CELLID = 41;

    final int TYPE_HO_LATENCY = 61;
    final int TYPE_HO_SUCCESS = 62;
    final int TYPE_HO_FAIL = 63;
    final int TYPE_HO_ATTEMPT = 64;
    final int TYPE_HO = 70;

    final int TYPE_MCS_D1 = 71;
    final int TYPE_MCS_D2 = 72;
    final int TYPE_MCS_U1 = 73;
    final int TYPE_MCS_U2 = 74;
    final int TYPE_MCS_UL = 75;
    final int TYPE_MCS_DL = 76;

    final int TYPE_PASSLOSS = 81;

    /**
     * This group is declared after 81, so the ids are not in ascending order; check the whole list
     * for a clash before adding one.
     */
    final int TYPE_FWVER = 51;
    final int TYPE_MACSTATE = 52;
    final int TYPE_PI = 53;
    final int TYPE_PREPI = 54;

    final int TYPE_NBR_BS = 95;
    final int TYPE_NBR_INTRA_BS = 96;
    final int TYPE_NBR_INTRA_BS2 = 97;
    final int TYPE_NBR_INTRA_BS3 = 98;
    final int TYPE_NBR_INTER_BS = 99;
    final int TYPE_NBR_INTER_BS2 = 100;
    final int TYPE_NBR_INTER_BS3 = 101;

    /**
     * Larger than every other type id here, the highest being 101.
     */
    final int TYPE_ALL = 150;

}
