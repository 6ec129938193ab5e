/*
 * Checks that an NspInfo written to a Parcel and read back through CREATOR matches it in every
 * field, compared by toString, and that the activation flag survives whether it is set or cleared.
 */
package android.net.wimax.structs;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NspInfoTest {

    private static NspInfo roundTrip(NspInfo nsp) {
        Parcel parcel = Parcel.obtain();
        nsp.writeToParcel(parcel, 0);
        // The position must be rewound after writing, or createFromParcel would read from the end
        // of the data.
        parcel.setDataPosition(0);
        return NspInfo.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelKeepsEveryFieldAndActivation() {
        NspInfo nsp = new NspInfo();
        nsp.setValue(12.5f, 12, "Metro 4G", 42, "metro.example.net", -61.5f, -61, true, "00:1e:31:00:02:01", "000002");
        NspInfo read = roundTrip(nsp);

        assertEquals(nsp.toString(), read.toString());
        assertTrue(read.isActivated());
        nsp.setValue(0f, 0, null, 0, null, 0f, 0, false, null, null);
        assertFalse(roundTrip(nsp).isActivated());
    }
}
