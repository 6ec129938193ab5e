/*
 * Carries one network entry's signal readings, identifiers and activation state between processes
 * as a Parcelable. Signal values come in float and int forms, such as CINR and RSSI, alongside
 * name, realm, base station and NAP strings. setValue fills every field at once. writeToParcel and
 * CREATOR must keep the same field order. Activation travels as an int (1 or 0), and the boolean
 * is recomputed from it on each read.
 */
package android.net.wimax.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class NspInfo implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other shifts every later value into the wrong field.
     */
    public static final Parcelable.Creator<NspInfo> CREATOR = new Parcelable.Creator<NspInfo>(){
        public NspInfo createFromParcel(Parcel in) {
            NspInfo nspinfo = new NspInfo();
            nspinfo.m_fCinr = in.readFloat();
            nspinfo.m_nCinrInDB = in.readInt();
            nspinfo.m_strNetworkName = in.readString();
            nspinfo.m_nNspId = in.readInt();
            nspinfo.m_strRealm = in.readString();
            nspinfo.m_fRssi = in.readFloat();
            nspinfo.m_nRssiInDBm = in.readInt();
            // Only the int form of activation is restored; m_bIsActivated stays false until
            // isActivated() recomputes it.
            nspinfo.m_nIsActivated = in.readInt();
            nspinfo.m_strBaseStationId = in.readString();
            nspinfo.m_strNapId = in.readString();
            return nspinfo;
        }

        public NspInfo[] newArray(int size) {
            return new NspInfo[size];
        }
    };

    private float m_fCinr;
    private int m_nCinrInDB;
    private String m_strNetworkName;
    private int m_nNspId;
    private String m_strRealm;
    private float m_fRssi;
    private int m_nRssiInDBm;
    private boolean m_bIsActivated;
    /**
     * Int mirror of the activation flag, set to 1 or 0 by setValue; it is the form that is
     * parceled and printed.
     */
    private int m_nIsActivated;
    private String m_strBaseStationId;
    private String m_strNapId;

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public float getCinr() {
        return m_fCinr;
    }

    public int getCinrInDB() {
        return m_nCinrInDB;
    }

    public String getName() {
        return m_strNetworkName;
    }

    public int getNspId() {
        return m_nNspId;
    }

    public String getRealm() {
        return m_strRealm;
    }

    public float getRssi() {
        return m_fRssi;
    }

    public int getRssiInDBm() {
        return m_nRssiInDBm;
    }

    /**
     * Derives the boolean from the int on every call, so only 1 counts as activated: an unparceled
     * value of 2 or -1 yields false.
     */
    public boolean isActivated() {
        if (m_nIsActivated == 1)
            m_bIsActivated = true;
        else
            m_bIsActivated = false;

        return m_bIsActivated;
    }

    public String getBaseStationId() {
        return m_strBaseStationId;
    }

    public String getNapId() {
        return m_strNapId;
    }

    public void setNapId(String sNapID) {
        m_strNapId = sNapID;
    }

    /**
     * Setting all ten values in one call keeps the boolean and int activation fields consistent;
     * setNapId is the only single-field setter.
     */
    public void setValue(float Cinr, int CinrInDB, String strName, int NspId,
            String Realm, float Rssi, int RssiInDBm, boolean isActivated,
            String BaseStationId, String NapId) {
        m_fCinr = Cinr;
        m_nCinrInDB = CinrInDB;
        m_strNetworkName = strName;
        m_nNspId = NspId;
        m_strRealm = Realm;
        m_fRssi = Rssi;
        m_nRssiInDBm = RssiInDBm;
        m_strBaseStationId = BaseStationId;
        m_strNapId = NapId;
        m_bIsActivated = isActivated;
        // isActivated() and the parcel read the activation state from the int field
        m_nIsActivated = isActivated ? 1 : 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NspInfo: ");
        sb.append("m_fCinr: ").append(m_fCinr);
        sb.append(", m_nCinrInDB: ").append(m_nCinrInDB);
        sb.append(", m_strNetworkName: ").append(m_strNetworkName);
        sb.append(", m_nNspId: ").append(m_nNspId);
        sb.append(", m_strRealm: ").append(m_strRealm);
        sb.append(", m_fRssi: ").append(m_fRssi);
        sb.append(", m_nRssiInDBm: ").append(m_nRssiInDBm);
        sb.append(", m_nIsActivated: ").append(m_nIsActivated);
        sb.append(", m_strBaseStationId: ").append(m_strBaseStationId);
        sb.append(", m_strNapId: ").append(m_strNapId);

        return sb.toString();
    }

    /**
     * Writing the int form of activation lets the reader rebuild the flag without a boolean Parcel
     * call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(m_fCinr);
        dest.writeInt(m_nCinrInDB);
        dest.writeString(m_strNetworkName);
        dest.writeInt(m_nNspId);
        dest.writeString(m_strRealm);
        dest.writeFloat(m_fRssi);
        dest.writeInt(m_nRssiInDBm);
        dest.writeInt(m_nIsActivated);
        dest.writeString(m_strBaseStationId);
        dest.writeString(m_strNapId);
    }
}
