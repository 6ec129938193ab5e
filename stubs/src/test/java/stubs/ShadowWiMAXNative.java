/*
 * Stand-in for a device: the DM driver behind the natives of DM's WiMAXNative. It opens only
 * while the modem is started and answers the DM commands with packets through
 * SetRxDMPktStatck, its readings taken from the modem stand-in's link. Commands sent are kept.
 */
package stubs;

import com.samsung.wimax.DM.WiMAXNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@Implements(WiMAXNative.class)
public class ShadowWiMAXNative {

    public static boolean open;

    public static final List<Integer> commands = new ArrayList<Integer>();

    @RealObject
    private WiMAXNative realNative;

    public static void reset() {
        open = false;
        commands.clear();
    }

    @Implementation
    protected int wmxDMopen() {
        open = ShadowWimaxNative.started;
        return open ? 0 : -1;
    }

    @Implementation
    protected int wmxDMclose() {
        open = false;
        return 0;
    }

    @Implementation
    protected void SendDMCmd(int cmd) {
        commands.add(cmd);
        if (!open) {
            return;
        }
        switch (cmd) {
            case 2: // CMD_START_REQ: the DM readings, by type
                int rssi = ShadowWimaxNative.rssi;
                int txPower = ShadowWimaxNative.txPower;
                packet(3, 12, rssi + " dBm");
                packet(3, 11, ShadowWimaxNative.cinr + " dB");
                packet(3, 15, txPower + " dBm");
                packet(3, 81, (txPower - rssi) + " dB");
                packet(3, 31, Integer.toString(ShadowWimaxNative.frequency));
                packet(3, 41, ShadowWimaxNative.bsid);
                packet(3, 52, ShadowWimaxNative.connectedNsp != null ? "Connected" : "Not connected");
                packet(3, 51, ShadowWimaxNative.swVersion);
                break;
            case 4: // CMD_STOP_REQ
                packet(5, 150, "");
                break;
            case 39: // CMD_NBR_CELL_INFO_ON_REQ: the count, up to three intra-FA ones, the inter-FA ones
                packet(40, 150, "");
                List<String> intra = new ArrayList<String>();
                StringBuilder inter = new StringBuilder();
                for (String neighbour : ShadowWimaxNative.neighbours) {
                    String[] f = neighbour.split("#");
                    String shown = f[0] + " " + f[2] + " dBm";
                    if (Integer.parseInt(f[1]) == ShadowWimaxNative.frequency) {
                        intra.add(shown);
                    } else {
                        inter.append(inter.length() > 0 ? ", " : "").append(shown);
                    }
                }
                packet(38, 95, Integer.toString(ShadowWimaxNative.neighbours.size()));
                for (int i = 0; i < 3; i++) {
                    packet(38, 96 + i, i < intra.size() ? intra.get(i) : "-");
                }
                packet(38, 99, inter.length() > 0 ? inter.toString() : "-");
                break;
            case 41: // CMD_NBR_CELL_INFO_OFF_REQ
                packet(42, 150, "");
                break;
        }
    }

    private void packet(int code, int typeId, String data) {
        ReflectionHelpers.callInstanceMethod(realNative, "SetRxDMPktStatck", ClassParameter.from(int.class, code),
                ClassParameter.from(int.class, typeId), ClassParameter.from(String.class, data));
    }
}
