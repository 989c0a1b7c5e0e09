/*
 * Checks oil names read from a GBK text file of hex code=name lines and names the manager builds
 * from the code itself. It also checks that loading a missing file keeps the names already loaded.
 */
package cn.solvanex.dispensersdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OilNameMangerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void namesComeFromTheCodeOrFromTheGbkFile() throws Exception {
        File file = dir.newFile("OilName.txt");
        // Keys are read as hex: "1111" is looked up as 0x1111 and "0005" as 5.
        Files.write(file.toPath(), "1111=汽油\n0005=V路航柴油\nno name here\n".getBytes("GBK"));
        OilNameManger.loadOilNames(file.getPath());

        assertEquals("汽油", OilNameManger.getOilName(0x1111));
        assertEquals("V路航柴油", OilNameManger.getOilName(5));
        assertEquals("", OilNameManger.getOilName(0x2222));
        // Codes starting 0x7 or 0x8 are named without the file. After 0x7, a 0 nibble gives '+', a
        // 1 gives '-' and a 2 gives no sign. The last two hex digits are printed as the grade,
        // e.g. 0x7110 gives "-10#柴油".
        assertEquals("+98#柴油", OilNameManger.getOilName(0x7098));
        assertEquals("-10#柴油", OilNameManger.getOilName(0x7110));
        assertEquals("35#柴油", OilNameManger.getOilName(0x7235));
        assertEquals("92#汽油", OilNameManger.getOilName(0x8092));

        OilNameManger.loadOilNames(new File(dir.getRoot(), "missing.txt").getPath());
        assertEquals("汽油", OilNameManger.getOilName(0x1111));
    }
}
