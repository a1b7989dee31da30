/*
 * Checks FlagIconMapper.getFlagResId against a table of language codes and expected mipmap flags,
 * and that each returned id resolves to a drawable in the Robolectric app.
 */
package com.my.peiyine.cloud.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.my.peiyine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** X: the flag shown for a translation language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageFlagTest {

    // J95
    @Test
    public void languagesGetTheirFlagAndUnknownOnesTheUsaFlag() {
        // codes and flags are parallel arrays; both nl and the unknown xx must map to flag_c_usa,
        // the fallback.
        String[] codes = {"zh", "cht", "en", "jp", "kor", "fra", "de", "rom", "nl", "xx"};
        int[] flags = {R.mipmap.flag_c_china, R.mipmap.flag_c_china, R.mipmap.flag_c_english, R.mipmap.flag_c_japan,
                R.mipmap.flag_c_korea, R.mipmap.flag_c_french, R.mipmap.flag_c_german, R.mipmap.flag_c_roman,
                R.mipmap.flag_c_usa, R.mipmap.flag_c_usa};
        for (int i = 0; i < codes.length; i++) {
            int flag = FlagIconMapper.getFlagResId(codes[i]);
            // The code is the assertion message, so a failure names the language that mapped
            // wrong.
            assertEquals(codes[i], flags[i], flag);
            assertNotNull(codes[i], RuntimeEnvironment.getApplication().getDrawable(flag));
        }
    }
}
