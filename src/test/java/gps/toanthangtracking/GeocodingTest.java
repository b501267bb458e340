package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GeocodingTest extends WithServer {

    @Test
    public void writesNearestPlaceAndShowsItFromCache() throws Exception {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        new Geocoding(textView, "Vị trí: ", 21.0297, 105.8525, 0);
        waitFor(() -> textView.length() > 0);
        assertEquals("Vị trí: Hồ Hoàn Kiếm, Hoàn Kiếm, Hà Nội (cách 100 m)", textView.getText().toString());
        assertEquals("Hồ Hoàn Kiếm, Hoàn Kiếm, Hà Nội (cách 100 m)", Common.hash_Address.get("21.0297_105.8525"));

        TextView cached = new TextView(RuntimeEnvironment.getApplication());
        // There is no waitFor here because the address is already cached: the text is set during
        // construction, even though the type argument differs.
        new Geocoding(cached, "Tại: ", 21.0297, 105.8525, 1);
        assertEquals("Tại: Hồ Hoàn Kiếm, Hoàn Kiếm, Hà Nội (cách 100 m)", cached.getText().toString());
    }
}
