package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.model.Nozzle;
import cn.solvanex.dispensersdk.standin.MainControlBoardStandIn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends BoardTestBase {
    @Test
    public void initOnOnePortBuildsKeyBoardsFromTheBoardsSettingsThenPolls() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);

        assertEquals(2, keyBoard.getNozzles().size());
        Nozzle petrol = keyBoard.getNozzle(1);
        assertEquals("92#汽油", petrol.getOilName());
        assertEquals("8092", petrol.getOilCode());
        assertEquals(750, petrol.getPrice());
        assertEquals("+0#柴油", keyBoard.getNozzle(2).getOilName());
        assertEquals(680, keyBoard.getNozzle(2).getPrice());
        assertEquals(1, app.all("onGetMainControlBoardSet").size());
        int[] poll = awaitFrame(board, 0x34, 0);
        assertEquals(1, poll[1]);
    }
}
