import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Hit resolution: a low hook (key 9) against each defence. The game loop is stopped and the test
// runs the two boxers' ticks itself, without the opponent's own decisions.
public class HitRulesTest
{
    static RacingCar player;
    static RacingCar opponent;

    @BeforeClass
    public static void inAQuickFight()
    {
        Phone phone = Phone.atTitle();
        phone.quickFight();
        // The sleep lets a tick that is already running finish before the tests drive the boxers.
        phone.canvas.pausedScreen = true;
        Phone.sleep(200);
        player = phone.boxer("playerCar");
        opponent = phone.boxer("opponentCar");
    }

    static void tick()
    {
        player.update(20);
        opponent.update(20);
    }

    // Both boxers rested and idle, the distance apart; the opponent guards high or low
    static void face(int distance, boolean highGuard)
    {
        player.resetStats();
        opponent.resetStats();
        player.resetRun();
        opponent.resetRun();
        // Positions are 16.16 fixed point, so 60 << 16 is x 60. Since + binds tighter than <<, the
        // opponent sits at (60 + distance) << 16.
        player.setPosition(60 << 16);
        opponent.setPosition(60 + distance << 16);
        Phone.set(opponent, "forward", Boolean.valueOf(highGuard));
        player.performAction(0);
        opponent.performAction(0);
    }

    // Throws the low hook and runs the fight until it is over; returns how the opponent reacted (0: not at all).
    // With parry, the opponent starts his parry as the hook comes.
    static int lowHook(boolean parry)
    {
        // 512 is the low hook's key bit, and a single tick must turn it into action 1.
        player.handleKeys(512, 0);
        tick();
        assertEquals(1, player.getAction());
        int reaction = 0;
        while (player.getAction() == 1)
        {
            // The parry starts once, when the hook reaches sprite 3, and only while the opponent
            // is idle.
            if (parry && player.getSpriteValue() == 3 && opponent.getAction() == 0)
            {
                opponent.performAction(11);
            }
            tick();
            // Action 11 is the parry itself, so it is not counted. Only the first other action is
            // recorded as the reaction.
            if (reaction == 0 && opponent.getAction() != 0 && opponent.getAction() != 11)
            {
                reaction = opponent.getAction();
            }
        }
        return reaction;
    }

    @Test
    public void aHookUnderTheGuardLands()
    {
        face(64, true);
        assertEquals(5, lowHook(false));
        assertTrue(opponent.getEnergyValue() < opponent.getBaseEnergy());
        assertEquals(1, player.getStat(4, 0));
    }

    @Test
    public void aGuardInTheWayBlocks()
    {
        face(64, false);
        assertEquals(14, lowHook(false));
        assertEquals(opponent.getBaseEnergy(), opponent.getEnergyValue());
        // A blocked hook still costs the player power.
        assertTrue(player.getPowerValue() < player.getCeiling());
    }

    @Test
    public void aParryInTimeCounters()
    {
        face(64, false);
        assertEquals(13, lowHook(true));
        assertEquals(opponent.getBaseEnergy(), opponent.getEnergyValue());
        assertEquals(12, player.getAction());
    }

    @Test
    public void aHookOutOfReachMissesAndTires()
    {
        face(150, true);
        assertEquals(0, lowHook(false));
        assertEquals(opponent.getBaseEnergy(), opponent.getEnergyValue());
        assertEquals(0, player.getStat(4, 0));
        assertTrue(player.getPowerValue() < player.getCeiling());
    }

    // A power punch lunges at its configured speed-up rate, then steps back at its own slow-down rate
    @Test
    public void aPowerPunchStepsBackAtItsSlowDownRate()
    {
        face(150, false);
        player.handleKeys(1024, 0);
        tick();
        int[] config = ImageLoader.imageConfigs[player.getTrack()];
        int lunge = 0;
        int back = 0;
        while (player.getAction() == 1)
        {
            int position = player.getPosition();
            tick();
            int step = player.getPosition() - position;
            // Only the first forward step and the first backward step of the punch are kept.
            lunge = lunge == 0 && step > 0 ? step : lunge;
            back = back == 0 && step < 0 ? step : back;
        }
        assertTrue(lunge > 0);
        // The step back is the lunge scaled by config[10] / config[7], truncated toward zero. For
        // example, a lunge of 8 with config[7] 4 and config[10] 2 gives -8 * 2 / 4 = -4.
        assertEquals(-lunge * config[10] / config[7], back);
    }
}
