/*
 * Simulates one of two opposing fighters as a timed state machine: an integer action code picks
 * the sprite animation and the per-frame rule in update, while position, energy and power are held
 * in 16.16 fixed point. Input arrives as bits in flags, set by handleKeys for the player or by
 * tick and updateTimer for computer play, and updateFlags turns those bits into action changes on
 * each update. When an attack animation reaches its active frames near the opponent, checkOvertake
 * and resolveHit choose a counter, a block or a landed blow, and the struck car's chooseOvertake
 * drains its energy. The two instances read and write each other's private state through the
 * opponent link, so setScreen, setOpponent and run must come before update, tick or paint.
 */
import javax.microedition.lcdui.Graphics;

public final class RacingCar implements Runnable {
    /**
     * Ratios computed once in 16.16 form: ONE is 65536, THREE_QUARTER 49152, HALF 32768,
     * FIVE_PERCENT 3276, THREE_PERCENT 1966, ONE_PERCENT 655 and TWENTY_PERCENT 13107; they scale
     * the drains in applyDrain and chooseOvertake.
     */
    private static final int ONE = fixedDiv(0x640000, 0x640000);
    private static final int THREE_QUARTER = fixedDiv(0x4b0000, 0x640000);
    private static final int HALF = fixedDiv(0x320000, 0x640000);
    private static final int FIVE_PERCENT = fixedDiv(0x50000, 0x640000);
    private static final int THREE_PERCENT = fixedDiv(0x30000, 0x640000);
    private static final int ONE_PERCENT = fixedDiv(0x10000, 0x640000);
    private static final int TWENTY_PERCENT = fixedDiv(0x140000, 0x640000);

    /**
     * True while the car recovers from having its energy emptied; it starts when action 5 ends at
     * zero energy and ends after 8000 ms in endBoost, at the end of action 17, or through a hit on
     * a track with column 15 set.
     */
    private boolean boosting;
    private long boostTime;
    private boolean forward;
    private boolean pitted;
    private boolean nitro;
    private boolean playerControlled;
    private boolean finished;
    /**
     * Six rows of {landed, attempted} counters; recordAction fills them, getStat reads them, and
     * resetStats zeroes them.
     */
    public int[][] statTable;
    protected AnimatedSprite sprite;
    private AnimatedSprite altSprite;
    /**
     * Must be set before update, tick or any hit check, because almost every rule reads the other
     * car's action, track or position without a null check.
     */
    private RacingCar opponent;
    private BoxingCanvas game;
    private GameScreen screen;
    private byte crashes;
    private byte resets;
    /**
     * Position in 16.16 fixed point; shift, moveTowardOpponent and moveToTarget keep it between
     * minPosition and maxPosition.
     */
    protected int position;
    /**
     * Signed 16.16 multiplier applied to every shift delta; with -65536 the same delta moves the
     * car toward minPosition instead.
     */
    protected int accelRate;
    protected int minPosition;
    protected int maxPosition;
    protected long actionTime;
    /**
     * Current action code; 99 is the starting value and matches none of the update cases, so
     * nothing moves until run calls performAction(0).
     */
    private int action;
    /**
     * Row of ImageLoader.imageConfigs for the move in progress, or 99 when none; every is*Track
     * query returns false for 99.
     */
    private int track;
    /**
     * Set once a move connects, so each move resolves at most one hit and skips forward movement
     * for the rest of its frames.
     */
    private boolean pendingChange;
    /**
     * Index 0..3 into the four-step sequence returned by nextPhaseAction.
     */
    private int phase;
    /**
     * Time of the last kind-0 commit; checkTimeout resets the sequence when 1500 ms pass without
     * another one.
     */
    private long lastTimeMs;
    /**
     * Holds a buffered kind-0 request made while a preferred move was still playing; updateFlags
     * replays it once action 1 ends.
     */
    private boolean armed;
    /**
     * Input bits: 1 commit of kind, 2 drive forward, 4 drive back, 8 turn forward, 0x10 turn back,
     * 0x20 start action 15, 0x40 start action 22.
     */
    private int flags;
    private boolean inactive;
    /**
     * Move type queued by requestKind and turned into a track row by nextAction; 99 means none is
     * queued.
     */
    private int kind;
    // fixed-point 16.16 stats
    private int energy;
    private int energyCap;
    private int baseEnergy;
    private int minEnergy;
    private int power;
    private int powerCap;
    private int ceiling;
    private int zPower;
    private int powerScale;
    // "weight" primary stat used for drag calc
    private int weight;
    private int accel;
    private int handling;
    // AI risk settings
    private int riskLow;
    private int riskHigh;
    private int aggression;
    private int patience;
    private int touch;
    private int critical;
    /**
     * Milliseconds the AI waits between decisions; run sets it to 200 plus up to 500 more as
     * weight falls below 100.
     */
    private int tickInterval;
    /**
     * Milliseconds gathered by tick since the AI last acted; advanceTimer takes an interval back
     * out of it.
     */
    private int elapsed;
    /**
     * Weight divided by 100 in 16.16 form, so a weight of 100 gives 65536 and a weight of 50 gives
     * 32768.
     */
    private int dragBase;
    /**
     * Divisor used by computeSpeedScore, never below 2000 in 16.16; scaleB is that value divided
     * by 2.5.
     */
    private int scaleA;
    private int scaleB;
    /**
     * While above zero, update pins power to powerCap and applyDrain does nothing; several events
     * set it to 5000.
     */
    private int cooldownMs;
    private int target;
    /**
     * Counts commits, so the opponent's handleLead can tell a new move from one it already
     * answered.
     */
    private int overtakeCount;
    /**
     * Opponent commit count seen at the last handleLead call.
     */
    private int lastOpponentPos;
    private int lastTrack;
    private String title;
    private String subtitle;
    /**
     * Running energy damage taken; startRace zeroes totalA while totalB lasts until resetAll and
     * feeds computeSpeedScore.
     */
    private int totalA;
    private int totalB;
    private int retries;
    private int[] stats;
    /**
     * Set when a heavy hit starts a screen shake; both cars' updates wait until the shake reports
     * idle.
     */
    private boolean busy;
    private long lastActionMs;
    private long lastOvertakeTime;
    /**
     * Set by updateTimer when a scripted timer runs out or the opponent enters action 22.
     */
    public boolean ready;
    public int timer;
    public int currentTrack;

    /**
     * Multiplies two 16.16 values through a long so the product cannot overflow; for example 98304
     * (1.5) times 131072 (2.0) gives 196608 (3.0).
     */
    private static final int fixedMul(int left, int right) {
        return (int)((long)left * (long)right >> 16);
    }

    /**
     * Divides two 16.16 values by widening the numerator to a long first; a zero divisor throws
     * ArithmeticException, so the stats that feed it as divisors must be nonzero.
     */
    private static final int fixedDiv(int left, int right) {
        return (int)(((long)left << 16) / right);
    }

    /**
     * Creates an idle car with neutral 50 percent AI settings; sprites and stats do not exist
     * until run, so paint and update must not be called earlier.
     */
    public RacingCar(int minPos, int maxPos, BoxingCanvas board) {
        this.minPosition = minPos;
        this.maxPosition = maxPos;
        this.game = board;
        this.action = 99;
        this.forward = false;
        this.track = 99;
        this.pendingChange = false;
        this.inactive = true;
        this.kind = 99;
        this.resetPhase();
        this.lastTimeMs = System.currentTimeMillis();
        this.actionTime = 0L;
        this.crashes = 0;
        this.resets = 0;
        this.playerControlled = true;
        this.riskLow = 50;
        this.riskHigh = 50;
        this.aggression = 50;
        this.patience = 50;
        this.touch = 50;
        this.critical = 50;
        this.statTable = new int[6][2];
        // Sized from the first row of the stat table, so every row copied in by loadStats must be
        // at least that long.
        this.stats = new int[ImageLoader.boxerStats[0].length];
        for (int i = 0; i < this.statTable.length; i++) {
            for (int j = 0; j < this.statTable[0].length; j++) {
                this.statTable[i][j] = 0;
            }
        }
        this.lastActionMs = 0L;
        this.retries = 0;
        this.finished = false;
        this.pitted = false;
        this.flags = 0;
        this.cooldownMs = 0;
        this.boosting = false;
        this.nitro = false;
        this.overtakeCount = 0;
        this.lastOpponentPos = 0;
        this.lastTrack = 0;
        this.ready = false;
        this.timer = 0;
        this.busy = false;
    }

    public void setPlayerControlled(boolean controlled) {
        this.playerControlled = controlled;
    }

    public void setOpponent(RacingCar car) {
        this.opponent = car;
    }

    public RacingCar getOpponent() {
        return this.opponent;
    }

    public void setScreen(GameScreen screen) {
        this.screen = screen;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    /**
     * Takes a whole number and stores it in 16.16 form, so setAccelRate(-1) makes every positive
     * shift move toward minPosition.
     */
    public void setAccelRate(int rate) {
        this.accelRate = rate << 16;
    }

    /**
     * Starts the animation for act and records it as the current action, restarting actionTime at
     * zero; codes with no case still change the action without touching the sprite.
     */
    public void performAction(int act) {
        switch (act) {
            case 0: {
                if (this.forward) {
                    this.sprite.play(98, false, true);
                    break;
                }
                this.sprite.play(99, false, true);
                break;
            }
            case 1: {
                this.playEffect(this.track);
                break;
            }
            case 2: {
                if (this.forward) {
                    this.sprite.play(1, false, true);
                    break;
                }
                this.sprite.play(2, false, true);
                break;
            }
            case 3: {
                if (this.forward) {
                    this.sprite.play(124, false, true);
                    break;
                }
                this.sprite.play(125, false, true);
                break;
            }
            case 5: {
                // Checked as the hit lands: a blow that empties energy outside a boost locks both
                // updates behind a shake and a 300 ms vibration until the effect ends.
                if (this.energy <= 0 && !this.boosting) {
                    this.busy = true;
                    ((RaceScreen)this.screen).startShake(6, 100, 1);
                    this.game.vibrate(300);
                }
                // Column 14 of the attacker's row chooses between two pairs of reaction
                // animations, and column 5 chooses within each pair.
                boolean hasAlt = ImageLoader.imageConfigs[this.opponent.getTrack()][14] == 1;
                if (this.opponent.isWetTrack() && hasAlt) {
                    this.sprite.play(137, true, false);
                    break;
                }
                if (!this.opponent.isWetTrack() && hasAlt) {
                    this.sprite.play(138, true, false);
                    break;
                }
                if (this.opponent.isWetTrack()) {
                    this.sprite.play(68, true, false);
                    break;
                }
                this.sprite.play(67, true, false);
                break;
            }
            case 8: {
                // Every action 8 counts as a crash and as a reset; resets feed computeSpeedScore
                // and startRace clears them.
                this.busy = true;
                ((RaceScreen)this.screen).startShake(12, 50, 1);
                this.game.vibrate(300);
                if (this.opponent.isWetTrack()) {
                    this.sprite.play(106, true, false);
                } else {
                    this.sprite.play(107, true, false);
                }
                ++this.crashes;
                ++this.resets;
                break;
            }
            case 9: {
                this.sprite.play(80, true, false);
                break;
            }
            case 10: {
                this.sprite.play(148, true, true);
                break;
            }
            case 11: {
                if (this.forward) {
                    this.sprite.play(116, true, false);
                    break;
                }
                this.sprite.play(118, true, false);
                break;
            }
            case 12: {
                if (this.isSlowTrack()) {
                    this.sprite.play(114, true, false);
                    break;
                }
                this.sprite.play(115, true, false);
                break;
            }
            case 13: {
                if (this.forward) {
                    this.sprite.play(117, true, false);
                    break;
                }
                this.sprite.play(119, true, false);
                break;
            }
            case 14: {
                if (this.forward) {
                    this.sprite.play(71, true, false);
                    break;
                }
                this.sprite.play(72, true, false);
                break;
            }
            case 15: {
                this.altSprite.play(58, true, false);
                this.sprite.play(54, true, false);
                break;
            }
            case 16: {
                this.sprite.play(57, true, false);
                break;
            }
            case 17: {
                this.altSprite.play(62, true, false);
                this.sprite.play(61, true, false);
                break;
            }
            case 18: {
                // Starts the 2000 ms clock that update case 18 checks before ending the hold.
                this.lastActionMs = System.currentTimeMillis();
                this.altSprite.play(60, true, true);
                this.sprite.play(59, true, true);
                break;
            }
            case 19: {
                this.sprite.play(53, true, true);
                break;
            }
            case 20: {
                this.sprite.play(52, true, false);
                break;
            }
            case 21: {
                this.altSprite.play(56, true, false);
                this.sprite.play(55, true, false);
                break;
            }
            case 22: {
                this.sprite.play(139, true, false);
                break;
            }
            case 23: {
                this.sprite.play(151, true, false);
                break;
            }
            case 24: {
                this.sprite.play(148, true, true);
            }
        }
        // Set after play, so code that runs during play still sees the previous action.
        this.action = act;
        this.actionTime = 0L;
    }

    /**
     * Advances one frame: waits out shakes and an opponent that is busy, checks the combo timeout
     * and boost, turns input flags into actions, runs the per-action rule, then recovers energy
     * and power and advances both sprites.
     */
    public void update(long delta) {
        this.actionTime += delta;
        // actionTime still grows while the car waits, so timed rules that compare actionTime run
        // at once when waiting ends.
        if (this.busy) {
            if (!((RaceScreen)this.screen).isEffectIdle()) {
                return;
            }
            this.busy = false;
        }
        // Returning here skips recovery and sprite updates, so both cars stand still while either
        // one is shaking.
        if (this.opponent.isBusy()) {
            return;
        }
        this.checkTimeout();
        if (this.boosting) {
            this.boostTime += delta;
            this.endBoost();
        }
        this.updateFlags(delta);
        switch (this.action) {
            case 10: {
                if (!this.playerControlled) {
                    // 668467200 is 10200 in 16.16 form, so the wait in ms is about 10200 times the
                    // speed score; a score of 0.4 waits 4080 ms, and any score above about 0.98
                    // gives 10000 or more, so the AI never gets up on its own.
                    int threshold = fixedMul(this.computeSpeedScore(), 668467200) >> 16;
                    if (this.actionTime >= threshold && threshold < 10000) {
                        this.nitro = true;
                    }
                }
                if (this.nitro) {
                    this.nitro = false;
                    // Restores about 150 units of energy (20000 ms at 492 raw per ms) and turns
                    // the car to face forward.
                    this.restoreEnergy(20000L);
                    this.forward = true;
                    this.performAction(9);
                }
            }
            default: {
                break;
            }
            case 0: 
            case 9: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 16: {
                // These actions return to idle as soon as their animation stops; the next update
                // then plays the idle animation for the current facing.
                if (this.sprite.isPlaying()) break;
                this.performAction(0);
                break;
            }
            case 2: {
                if ((this.flags & 2) != 0) break;
                this.performAction(0);
                break;
            }
            case 3: {
                if ((this.flags & 4) != 0) break;
                this.performAction(0);
                break;
            }
            case 1: {
                // A move that ended without connecting costs power through applyLightDrag; one
                // that connected on a column-13 row counts a retry, and the third retry marks the
                // car finished.
                if (!this.sprite.isPlaying()) {
                    if (!this.pendingChange) {
                        this.applyLightDrag();
                        this.opponent.finishOvertake();
                    } else if (this.isPitTrack()) {
                        ++this.retries;
                        if (this.retries >= 3) {
                            this.finished = true;
                        }
                    }
                    this.track = 99;
                    this.pendingChange = false;
                    // A zero shift still runs the overlap check and position clamps, so the car
                    // ends the move at least 64 units from the opponent.
                    this.shift(0, true);
                    this.performAction(0);
                    break;
                }
                // While the animation plays the move keeps pushing the car, and it checks for
                // contact until one hit registers.
                this.applyTrackEffects((int)delta);
                if (this.pendingChange) break;
                this.checkOvertake();
                break;
            }
            case 18: {
                this.moveTowardOpponent(delta);
                // Holds for 2000 ms from the start of action 18, then ends the hold: this car
                // plays 21 and the opponent 20.
                if ((int)(System.currentTimeMillis() - this.lastActionMs) < 2000) break;
                this.performAction(21);
                this.opponent.performAction(20);
                break;
            }
            case 19: {
                this.moveTowardOpponent(delta);
                break;
            }
            case 17: {
                this.moveTowardOpponent(delta);
                if (this.opponent.getAction() != 19) {
                    this.opponent.performAction(19);
                }
                // Coming out of a boost through this path restores about 90 units and marks the
                // car so the end of action 21 gives a 5 s cooldown; otherwise it restores about
                // 113 units.
                if (!this.sprite.isPlaying()) {
                    if (this.boosting) {
                        this.boosting = false;
                        this.restoreEnergy(12000L);
                        this.pitted = true;
                    } else {
                        this.restoreEnergy(15000L);
                    }
                    this.performAction(18);
                }
                break;
            }
            case 20: 
            case 21: {
                // Both cars leave the hold after their animations; from frame 9 on they are pushed
                // apart at 3000 raw per ms.
                if (!this.sprite.isPlaying()) {
                    if (this.pitted) {
                        this.cooldownMs = 5000;
                        this.pitted = false;
                    }
                    this.performAction(0);
                    break;
                }
                // Frames before 9 stand still.
                if (this.sprite.getFrame() < 9) break;
                this.shift(-fixedMul(3000, (int)delta << 16), true);
                break;
            }
            case 15: {
                if (!this.sprite.isPlaying()) {
                    if (this.isClose()) {
                        this.performAction(17);
                    } else {
                        this.performAction(16);
                    }
                }
                break;
            }
            case 4: {
                if (!this.atTarget()) {
                    this.moveToTarget(delta);
                    break;
                }
                this.performAction(0);
                break;
            }
            case 5: {
                // When the reaction ends with energy at zero outside a boost, the car enters a
                // boost, ends any boost of the opponent with about 90 units restored, and gives
                // the opponent a 5 s cooldown and a fresh combo sequence.
                if (!this.sprite.isPlaying()) {
                    if (this.energy <= 0 && !this.boosting) {
                        this.energy = 0;
                        this.boostTime = 0L;
                        this.boosting = true;
                        if (this.opponent.boosting) {
                            this.opponent.boosting = false;
                            this.opponent.restoreEnergy(12000L);
                        }
                        this.opponent.cooldownMs = 5000;
                        this.opponent.resetPhase();
                    }
                    this.performAction(0);
                } else {
                    // Only the reaction animations 137 and 138 push the car back, at 4000 raw per
                    // ms.
                    if (this.sprite.getAnimationId() != 137 && this.sprite.getAnimationId() != 138) break;
                    this.shift(- fixedMul(4000, (int)delta << 16), true);
                    break;
                }
                // falls through to the shared end-of-animation check
            }
            case 22: {
                if (this.sprite.isPlaying()) break;
                this.cooldownMs = 5000;
                this.performAction(0);
                break;
            }
            case 8: {
                if (this.sprite.isPlaying()) break;
                // Ends in two stages: animation 106 or 107 is followed by 149, and when that stops
                // the car enters action 10.
                if (this.sprite.getAnimationId() != 106 && this.sprite.getAnimationId() != 107) {
                    this.performAction(10);
                    break;
                }
                this.sprite.play(149, true, false);
            }
        }
        // Energy returns at about 0.0075 units per ms and power at about 0.075 per ms, each capped
        // by its current cap.
        if (this.canRecover()) {
            this.restoreEnergy(delta);
            this.regainPower(delta);
        }
        // Power stays full for the whole cooldown, and the counter stops at zero instead of going
        // below it.
        if (this.cooldownMs > 0) {
            this.power = this.powerCap;
            this.cooldownMs -= (int)delta;
            if (this.cooldownMs < 0) {
                this.cooldownMs = 0;
            }
        }
        // During a boost a move plays at half speed.
        if (this.boosting && this.action == 1) {
            this.sprite.update((int)delta >> 1);
            this.altSprite.update((int)delta >> 1);
        } else {
            // Otherwise sprites advance by three quarters of delta plus up to one more quarter by
            // power; for delta 40 this gives 30 + 10 = 40 frames' time at full power and 35 at
            // half.
            int frames = ((int)delta >> 2) * 3 + (fixedMul(this.getPowerScaled(), (int)delta >> 2 << 16) + 32768 >> 16);
            this.sprite.update(frames);
            this.altSprite.update(frames);
        }
    }

    /**
     * Adds 492 raw units per millisecond; ms must stay below 32768 or ms << 16 overflows.
     */
    private void restoreEnergy(long ms) {
        this.energy += fixedMul(492, (int)ms << 16);
        if (this.energy > this.energyCap) {
            this.energy = this.energyCap;
        }
    }

    /**
     * Adds 4915 raw units per millisecond, about 75 power per second, with the same limit on ms as
     * restoreEnergy.
     */
    private void regainPower(long ms) {
        this.power += fixedMul(4915, (int)ms << 16);
        if (this.power > this.powerCap) {
            this.power = this.powerCap;
        }
    }

    /**
     * Recovery is off during a boost and in actions 99, 4, 5, 8, 9 and 10.
     */
    private boolean canRecover() {
        if (this.boosting) {
            return false;
        }
        switch (this.action) {
            case 99: 
            case 4: 
            case 5: 
            case 8: 
            case 9: 
            case 10: {
                return false;
            }
        }
        return true;
    }

    public boolean isForward() {
        return this.forward;
    }

    public boolean isBackward() {
        return !this.forward;
    }

    /**
     * True when the whole-unit gap to the opponent is within the reach computed for that row.
     */
    private boolean isWithinRange(int trackIdx) {
        int threshold = this.getThreshold(trackIdx);
        if (this.distanceTo(this.opponent) <= threshold) {
            return true;
        }
        return false;
    }

    public boolean isAtLimit() {
        if (this.position <= this.minPosition) {
            return true;
        }
        if (this.position >= this.maxPosition) {
            return true;
        }
        return false;
    }

    public boolean isShifting() {
        return this.action == 8 || this.action == 10;
    }

    /**
     * delta is scaled by accelRate first; with checkCollision, the car is put 64 units (two
     * windows) from the opponent if closer, and it is clamped to its limits last.
     */
    private void shift(int delta, boolean checkCollision) {
        this.position += fixedMul(delta, this.accelRate);
        // The correction subtracts 64 times the rate from the opponent's position, so with a rate
        // of -1 it lands 64 units on the higher side.
        if (checkCollision && this.rawDistanceTo(this.opponent) < this.getTrackWindow() << 1) {
            this.position = this.opponent.getPosition() - fixedMul(this.accelRate, this.getTrackWindow() << 1);
        }
        if (this.position < this.minPosition) {
            this.position = this.minPosition;
        }
        if (this.position > this.maxPosition) {
            this.position = this.maxPosition;
        }
    }

    /**
     * Returns the gap in whole units by shifting the signed 16.16 difference; a null opponent
     * reads as 6553600 units, so every range check fails.
     */
    public int distanceTo(RacingCar other) {
        if (other == null) {
            return 6553600;
        }
        int diff = this.position - other.getPosition() >> 16;
        return diff >= 0 ? diff : -diff;
    }

    /**
     * Same gap kept in raw 16.16 units, for comparisons against raw thresholds.
     */
    public int rawDistanceTo(RacingCar other) {
        int diff = this.position - other.getPosition();
        return diff >= 0 ? diff : -diff;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getPowerValue() {
        return this.power >> 16;
    }

    public int getMaxPowerValue() {
        return this.powerCap >> 16;
    }

    public int getCeiling() {
        return this.ceiling >> 16;
    }

    public int getEnergyValue() {
        return this.energy >> 16;
    }

    public int getEnergyCap() {
        return this.energyCap >> 16;
    }

    public int getBaseEnergy() {
        return this.baseEnergy >> 16;
    }

    public int getTrackWindow() {
        return 2097152; // 32.0f
    }

    public int getAction() {
        return this.action;
    }

    public int getPositionInt() {
        return this.position >> 16;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * col picks a statTable row; row 0 gives landed, 1 attempted, 3 missed, 4 percent landed and 5
     * percent missed, so 3 of 4 gives 75 and 25; other rows give -1.
     */
    public int getStat(int col, int row) {
        int maxVal = this.statTable[col][1];
        int curVal = this.statTable[col][0];
        switch (row) {
            case 0: {
                return curVal;
            }
            case 1: {
                return maxVal;
            }
            case 3: {
                return maxVal - curVal;
            }
            case 4: {
                // Guards the percentage rows against division by zero before any move is counted.
                if (maxVal == 0) return 0;
                return curVal * 100 / maxVal;
            }
            case 5: {
                if (maxVal == 0) return 0;
                return (maxVal - curVal) * 100 / maxVal;
            }
        }
        return -1;
    }

    public void copyStatsTo(int[][] dest) {
        for (int i = 0; i < this.statTable.length; i++) {
            for (int j = 0; j < this.statTable[0].length; j++) {
                dest[i][j] = this.statTable[i][j];
            }
        }
    }

    public byte getCrashes() {
        return this.crashes;
    }

    /**
     * Loads stats, names and sprites, derives the secondary ratios and AI settings, then enters
     * idle; it must run once before the first update.
     */
    public void run() {
        if (this.playerControlled) {
            this.currentTrack = this.game.playerBoxer;
        } else {
            this.currentTrack = this.game.opponentBoxer;
        }
        if (this.playerControlled) {
            this.screen.getCanvas().sprites.setUseAlt(false);
            if (this.game.isCareerMode()) {
                this.loadStats(this.game.careerAttrs);
                this.setLabels("", this.game.careerName);
            } else {
                this.loadStats(ImageLoader.boxerStats[this.game.playerBoxer]);
                this.setLabels(ImageLoader.boxerNames[this.game.playerBoxer][0], ImageLoader.boxerNames[this.game.playerBoxer][1]);
            }
        } else {
            // In career divisions 2 and 3 a copy of the opponent's stats is raised: the first two
            // by 100 up to 1000, the rest by 10 up to 100, and the shared table keeps its values.
            if (this.game.isCareerMode() && (this.game.careerDivision == 2 || this.game.careerDivision == 3)) {
                int[] mutated = new int[ImageLoader.boxerStats[0].length];
                System.arraycopy(ImageLoader.boxerStats[this.game.opponentBoxer], 0, mutated, 0, mutated.length);
                for (int i = mutated.length - 1; i >= 0; --i) {
                    switch (i) {
                        case 0: 
                        case 1: {
                            mutated[i] = mutated[i] + 100;
                            if (mutated[i] <= 1000) break;
                            mutated[i] = 1000;
                            break;
                        }
                        default: {
                            mutated[i] = mutated[i] + 10;
                            if (mutated[i] <= 100) break;
                            mutated[i] = 100;
                        }
                    }
                }
                this.loadStats(mutated);
            } else {
                this.loadStats(ImageLoader.boxerStats[this.game.opponentBoxer]);
            }
            // The alternate sprite set is chosen only while the opponent's cursors are made and
            // switched back right after; the computer car is drawn mirrored.
            this.game.sprites.setUseAlt(true);
            this.setLabels(ImageLoader.boxerNames[this.game.opponentBoxer][0], ImageLoader.boxerNames[this.game.opponentBoxer][1]);
        }
        this.sprite = this.screen.getCanvas().sprites.createCursor();
        this.altSprite = this.screen.getCanvas().sprites.createCursor();
        this.screen.getCanvas().sprites.setUseAlt(false);
        if (!this.playerControlled) {
            this.sprite.setMirrored(true);
            this.altSprite.setMirrored(true);
        }
        // Floors for drained stats: powerCap stops at a third of the ceiling and energyCap at a
        // third of base energy.
        this.zPower = fixedDiv(this.ceiling, 196608); // 3.0f
        this.minEnergy = fixedDiv(this.baseEnergy, 196608); // 3.0f
        // Reciprocal of the ceiling, so getPowerScaled gives power as a fraction where 65536 means
        // full.
        this.powerScale = fixedDiv(65536, this.ceiling);
        // 3932 is about 0.06, so scaleA is about base energy times 0.06 times accel; base 500 and
        // accel 50 give 1500, raised to 2000, and scaleB becomes 800.
        this.scaleA = fixedMul(fixedMul(this.baseEnergy, 3932), this.accel << 16);
        if (this.scaleA < 131072000) { // 2000.0f
            this.scaleA = 131072000;
        }
        this.scaleB = fixedDiv(this.scaleA, 163840); // 2.5f
        // A career player keeps the neutral AI settings; every other car reads them from
        // roundSettings by boxer index and works out its decision interval.
        if (this.game.isCareerMode() && this.playerControlled) {
            this.riskLow = 50;
            this.riskHigh = 50;
            this.aggression = 50;
            this.patience = 50;
            this.touch = 50;
            this.critical = 50;
        } else {
            this.riskLow = ImageLoader.roundSettings[this.currentTrack][0];
            this.riskHigh = ImageLoader.roundSettings[this.currentTrack][1];
            this.aggression = ImageLoader.roundSettings[this.currentTrack][2];
            this.patience = ImageLoader.roundSettings[this.currentTrack][3];
            this.touch = ImageLoader.roundSettings[this.currentTrack][4];
            this.critical = ImageLoader.roundSettings[this.currentTrack][5];
            this.resetWeight();
            this.tickInterval = 200;
            // 32768000 is 500 in 16.16 form, so the interval grows by (1 - weight/100) times 500
            // ms; a weight of 60 gives 200 + 200 = 400 ms.
            int tmp = fixedMul(65536 - this.dragBase, 32768000) >> 16;
            this.tickInterval += tmp;
        }
        this.elapsed = 0;
        this.performAction(0);
    }

    public void paint(Graphics g, int x, int y) {
        this.sprite.draw(g, x, y);
    }

    /**
     * Current energy, its cap and its base all start at stats[0]; energyCap later only shrinks
     * down to minEnergy.
     */
    public void resetEnergy() {
        int val = this.stats[0] << 16;
        this.baseEnergy = val;
        this.energyCap = val;
        this.energy = val;
    }

    public void resetPower() {
        int val = this.stats[1] << 16;
        this.ceiling = val;
        this.powerCap = val;
        this.power = val;
    }

    /**
     * stats[3] stays a plain integer; only dragBase is kept in 16.16.
     */
    public void resetWeight() {
        this.weight = this.stats[3];
        this.dragBase = fixedDiv(this.weight << 16, 6553600); // 100.0f
    }

    public void resetHandling() {
        this.handling = this.stats[2];
    }

    public void resetAccel() {
        this.accel = this.stats[4];
    }

    public void setLabels(String title, String subtitle) {
        this.subtitle = subtitle;
        this.title = title;
    }

    public int getSpriteValue() {
        return this.sprite.getFrame();
    }

    /**
     * Reads only the pressed mask: each group of bits queues a move kind or sets or clears a drive
     * flag and then clears those keys in the game, so one press triggers one request.
     */
    public void handleKeys(int pressed, int held) {
        if (!this.playerControlled) {
            return;
        }
        if ((pressed & 0x1020) != 0) {
            this.requestKind(0);
            this.game.clearKeys(4128);
        }
        if ((pressed & 2) != 0) {
            this.requestKind(4);
            this.game.clearKeys(2);
        }
        if ((pressed & 0x80) != 0) {
            this.requestKind(3);
            this.game.clearKeys(128);
        }
        if ((pressed & 8) != 0) {
            this.requestKind(2);
            this.game.clearKeys(8);
        }
        if ((pressed & 0x200) != 0) {
            this.requestKind(1);
            this.game.clearKeys(512);
        }
        if ((pressed & 0x400) != 0) {
            this.requestKind(5);
            this.game.clearKeys(1024);
        }
        // Drive bits 4 and 2 follow the mask on every call and clear when their keys are absent,
        // unlike the one-shot requests above.
        if ((pressed & 0x8010) != 0) {
            this.flags |= 4;
        } else {
            this.flags &= -5;
        }
        if ((pressed & 0x10040) != 0) {
            this.flags |= 2;
        } else {
            this.flags &= -3;
        }
        // Turning one way clears any pending turn the other way.
        if ((pressed & 0x2004) != 0) {
            this.flags |= 8;
            this.flags &= -17;
            this.game.clearKeys(8196);
        }
        if ((pressed & 0x4100) != 0) {
            this.flags |= 0x10;
            this.flags &= -9;
            this.game.clearKeys(16640);
        }
        if ((pressed & 1) != 0) {
            this.flags |= 0x20;
            this.game.clearKeys(1);
        }
        if ((pressed & 0x800) != 0) {
            this.flags |= 0x40;
            this.game.clearKeys(2048);
        }
    }

    private void requestKind(int k) {
        this.flags |= 1;
        this.kind = k;
    }

    /**
     * Turns the current flags into actions in a fixed order: replay of a buffered request, turns,
     * then at most one of commit, action 15, action 22, drive back or drive forward.
     */
    public void updateFlags(long delta) {
        if (this.inactive) {
            return;
        }
        // During action 19 every input except the 0x20 request is dropped.
        if (this.action == 19) {
            this.flags &= 32;
        }
        // A buffered kind-0 request becomes a real commit once the move that buffered it has
        // ended.
        if (this.action != 1 && this.armed) {
            this.armed = false;
            this.flags |= 1;
            this.kind = 0;
        }
        // A pending turn bit is kept until the car faces the asked way, so a turn asked for during
        // another action waits for it to end.
        if ((this.flags & 8) != 0) {
            this.shiftForward();
            if (this.forward) {
                this.flags &= -25;
            }
        } else {
            if ((this.flags & 0x10) != 0) {
                this.shiftBackward();
                if (!this.forward) {
                    this.flags &= -25;
                }
            }
        }
        // Committing clears bits 1, 2 and 4, so driving and a commit never happen in the same
        // update.
        if ((this.flags & 1) != 0) {
            this.commitTrack();
            this.flags &= -8;
        } else if ((this.flags & 0x20) != 0) {
            this.startOvertake();
            this.flags &= -33;
        } else if ((this.flags & 0x40) != 0) {
            this.startPit();
            this.flags &= -65;
        } else if ((this.flags & 4) != 0) {
            this.accelerate(delta);
        } else if ((this.flags & 2) != 0) {
            this.accelerateForward(delta);
        }
    }

    /**
     * From an idle or driving state, turns and restarts the combo; when already facing forward,
     * plays action 11 instead.
     */
    private void shiftForward() {
        if (this.canCommit() && !this.forward) {
            this.resetPhase();
            this.forward = true;
            this.performAction(0);
        } else if (this.canShiftAgain() && this.forward) {
            this.performAction(11);
        }
    }

    private void shiftBackward() {
        if (this.canCommit() && this.forward) {
            this.resetPhase();
            this.forward = false;
            this.performAction(0);
        } else if (this.canShiftAgain() && !this.forward) {
            this.performAction(11);
        }
    }

    /**
     * Only from actions 0, 2, 3 or 13; counts the commit for the opponent's handleLead and records
     * an attempt for the move's stat row.
     */
    private void commitTrack() {
        if (this.canCommit()) {
            overtakeCount++;
            this.track = nextAction();
            // Kind 0 continues the combo and refreshes its timeout; any other kind starts the
            // combo over.
            if (this.kind == 0) {
                this.lastTimeMs = System.currentTimeMillis();
            } else {
                this.resetPhase();
            }
            this.pendingChange = false;
            this.kind = 99;
            this.performAction(1);
            this.recordAction(this.track, 1);
        }
    }

    /**
     * 1966 is about 0.03 and 2294 about 0.035, so speed runs from 0.03 to 0.065 units per ms
     * scaled by weight/100 and power; weight 100 at full power gives 4260 raw per ms.
     */
    private int calcSpeedFactor() {
        return 1966 + fixedMul(2294, fixedMul(this.dragBase, this.getPowerScaled()));
    }

    /**
     * Moves the car back by the speed factor times delta, entering action 3 once, and only from
     * actions 0, 2 or 3.
     */
    private void accelerate(long delta) {
        int amount = this.calcSpeedFactor();
        if (this.canBrake()) {
            if (this.action != 3) {
                this.performAction(3);
            }
            this.shift(fixedMul(-amount, (int)delta << 16), true);
        }
    }

    private void accelerateForward(long delta) {
        int amount = this.calcSpeedFactor();
        if (this.isCruising()) {
            if (this.action != 2) {
                this.performAction(2);
            }
            this.shift(fixedMul(amount, (int)delta << 16), true);
        }
    }

    /**
     * Maps a track row 0 to 13 to its move animation; any other row, including 99, plays nothing.
     */
    private void playEffect(int param) {
        int anim = 0;
        switch (param) {
            case 0: {
                anim = 104;
                break;
            }
            case 1: {
                anim = 102;
                break;
            }
            case 2: {
                anim = 105;
                break;
            }
            case 3: {
                anim = 103;
                break;
            }
            case 4: {
                anim = 65;
                break;
            }
            case 5: {
                anim = 63;
                break;
            }
            case 6: {
                anim = 66;
                break;
            }
            case 7: {
                anim = 64;
                break;
            }
            case 8: {
                anim = 109;
                break;
            }
            case 9: {
                anim = 87;
                break;
            }
            case 10: {
                anim = 85;
                break;
            }
            case 11: {
                anim = 150;
                break;
            }
            case 12: {
                anim = 74;
                break;
            }
            case 13: {
                anim = 73;
                break;
            }
            default: {
                return;
            }
        }
        this.sprite.play(anim, true, false);
    }

    private boolean isIdleState() {
        switch (this.action) {
            case 0: 
            case 2: 
            case 3: {
                return true;
            }
        }
        return false;
    }

    private boolean canShiftAgain() {
        return this.isIdleState();
    }

    /**
     * Actions 0, 2, 3 and 13 accept a new move; during action 1 a kind-0 request on a preferred
     * move is buffered through armed instead.
     */
    private boolean canCommit() {
        switch (this.action) {
            case 0: 
            case 2: 
            case 3: 
            case 13: {
                return true;
            }
            case 1: {
                if (this.kind == 0 && this.isPreferredTrack()) {
                    this.armed = true;
                }
                return false;
            }
        }
        return false;
    }

    private boolean isCruising() {
        switch (this.action) {
            case 0: 
            case 2: 
            case 3: {
                return true;
            }
        }
        return false;
    }

    private boolean canBrake() {
        return this.isCruising();
    }

    /**
     * Checks contact only while the opponent is in an action that can be hit, the gap less 16
     * units is within the row's column-4 reach, and the frame lies between columns 0 and 1.
     */
    private void checkOvertake() {
        if (!this.opponent.isInterruptible()) {
            return;
        }
        int reach = ImageLoader.imageConfigs[this.track][4] << 16;
        int frameStart = ImageLoader.imageConfigs[this.track][0];
        int frameEnd = ImageLoader.imageConfigs[this.track][1];
        // For example with reach 40 and frames 3 to 5, a gap of 50 units on frame 4 connects,
        // since 50 - 16 = 34 is within 40.
        if (this.rawDistanceTo(this.opponent) - 1048576 <= reach && this.sprite.getFrame() >= frameStart && this.sprite.getFrame() <= frameEnd) {
            this.pendingChange = true;
            this.resolveHit();
        }
    }

    /**
     * A counter wins first, then a block, and otherwise the blow lands; moves on column-13 rows
     * skip the first two outcomes.
     */
    private void resolveHit() {
        if (this.opponent.isDrafting() && !this.isPitTrack()) {
            this.opponent.startPitExit();
            this.startPitAction();
        } else if (this.opponent.canAttack() && !this.isPitTrack()) {
            this.opponent.onOvertakeStart();
            this.applyHeavyDrag();
        } else {
            this.opponent.chooseOvertake();
            this.applyLandedDrain();
        }
    }

    private void applyLandedDrain() {
        this.applyDrain(HALF, ONE_PERCENT);
        this.recordAction(this.track, 0);
    }

    private void applyLightDrag() {
        this.applyDrain(ONE, FIVE_PERCENT);
    }

    private void applyHeavyDrag() {
        this.applyDrain(THREE_QUARTER, THREE_PERCENT);
    }

    /**
     * Takes base times powerRatio from power, floored at zero, and base times capRatio from
     * powerCap, floored at zPower; nothing is taken during a cooldown. A base of 20 drains power
     * by 10, 15 or 20 and the cap by about 0.2, 0.6 or 1.
     */
    private void applyDrain(int powerRatio, int capRatio) {
        if (this.isCoolingDown()) {
            return;
        }
        int baseFixed = ImageLoader.imageConfigs[this.track][2] << 16;
        int loss = fixedMul(baseFixed, powerRatio);
        this.power -= loss;
        if (this.power < 0) {
            this.power = 0;
        }
        // The cap loss is lasting for the round, since regainPower can only refill up to powerCap.
        this.powerCap -= fixedMul(baseFixed, capRatio);
        if (this.powerCap < this.zPower) {
            this.powerCap = this.zPower;
        }
    }

    /**
     * Runs on the car that is struck: damage is column 3 of the attacker's row scaled by the
     * attacker's power.
     */
    private void chooseOvertake() {
        int amount = ImageLoader.imageConfigs[this.opponent.track][3] << 16;
        // Damage is half the base plus half scaled by power, so a base of 30 at half power gives
        // 15 + 7.5 = 22.5.
        amount = fixedMul((amount >> 1) + fixedMul(amount >> 1, this.opponent.getPowerScaled()), 65536);
        // A car in action 12 or 22 takes 2.5 times the damage, 56.25 in the same example.
        if (this.action == 12 || this.action == 22) {
            amount = fixedMul(amount, 163840);
        }
        // Demo mode skips all damage bookkeeping, but the reaction still plays.
        if (!this.game.isDemoMode()) {
            this.totalA += amount;
            this.totalB += amount;
        }
        // During a boost energy is not drained; a hit from a column-15 row knocks the car down
        // instead, unless it comes from a column-13 row that has already been retried twice.
        if (this.boosting) {
            boolean check = this.opponent.isPitTrack() && this.opponent.retries >= 2;
            this.notifyGame(amount >> 16);
            if (this.opponent.isHighwayTrack() && !check) {
                this.boosting = false;
                this.performAction(8);
                if (this.opponent.isPitTrack()) {
                    ++this.opponent.retries;
                }
            } else {
                this.performAction(5);
            }
            return;
        }
        // Each hit also lowers the energy cap by 20 percent of the damage, down to a third of base
        // energy; energy itself may go below zero.
        if (!this.game.isDemoMode()) {
            this.energyCap -= fixedMul(amount, TWENTY_PERCENT);
            if (this.energyCap < this.minEnergy) {
                this.energyCap = this.minEnergy;
            }
            this.energy -= amount;
        }
        this.performAction(5);
        // A hit from a column-13 row gives the struck car a 5 s cooldown, which keeps its power
        // full.
        if (this.opponent.isPitTrack()) {
            this.cooldownMs = 5000;
        }
        this.notifyGame(amount >> 16);
    }

    private void finishOvertake() {
    }

    private void onOvertakeStart() {
        this.performAction(14);
    }

    /**
     * Turns a move kind into a track row; kind 5 depends on facing, kind 0 on the combo step, and
     * unknown kinds give 99.
     */
    private int nextAction() {
        switch (this.kind) {
            case 0: {
                return this.nextPhaseAction();
            }
            case 1: {
                return 8;
            }
            case 2: {
                return 9;
            }
            case 3: {
                return 10;
            }
            case 4: {
                return 11;
            }
            case 5: {
                if (this.forward) {
                    return 13;
                }
                return 12;
            }
        }
        return 99;
    }

    /**
     * Returns the next step of a four-move cycle, odd rows 1, 3, 5, 7 facing forward and even rows
     * 0, 2, 4, 6 otherwise, then advances phase and wraps after 3.
     */
    private int nextPhaseAction() {
        int act = 99;
        if (this.forward) {
            switch (this.phase) {
                case 0: {
                    act = 1;
                    break;
                }
                case 1: {
                    act = 3;
                    break;
                }
                case 2: {
                    act = 5;
                    break;
                }
                case 3: {
                    act = 7;
                }
            }
        } else {
            switch (this.phase) {
                case 0: {
                    act = 0;
                    break;
                }
                case 1: {
                    act = 2;
                    break;
                }
                case 2: {
                    act = 4;
                    break;
                }
                case 3: {
                    act = 6;
                }
            }
        }
        ++this.phase;
        if (this.phase > 3) {
            this.phase = 0;
        }
        return act;
    }

    void resetPhase() {
        this.phase = 0;
        this.armed = false;
    }

    /**
     * True only during action 1 on the first three rows of the current facing's cycle.
     */
    private boolean isPreferredTrack() {
        boolean preferred = false;
        if (this.forward) {
            if (this.track == 1 || this.track == 3 || this.track == 5) {
                preferred = true;
            }
        } else if (this.track == 0 || this.track == 2 || this.track == 4) {
            preferred = true;
        }
        return this.action == 1 && preferred;
    }

    /**
     * Called from update before inputs are read, so a pause of 1500 ms or more since the last
     * kind-0 commit restarts the combo at its first step.
     */
    private void checkTimeout() {
        if (System.currentTimeMillis() - this.lastTimeMs >= 1500L) {
            this.resetPhase();
        }
    }

    public void resetStats() {
        this.resetEnergy();
        this.resetPower();
        this.resetWeight();
        this.resetHandling();
        this.resetAccel();
        for (int i = 0; i < this.statTable.length; i++) {
            for (int j = 0; j < this.statTable[0].length; j++) {
                this.statTable[i][j] = 0;
            }
        }
    }

    /**
     * Copies the first row length of entries from src into stats, then rebuilds every base stat
     * and clears the counters.
     */
    private void loadStats(int[] src) {
        System.arraycopy(src, 0, this.stats, 0, ImageLoader.boxerStats[0].length);
        this.resetStats();
    }

    /**
     * Actions in which this car can be struck.
     */
    private boolean isInterruptible() {
        switch (this.action) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
            case 16: 
            case 22: {
                return true;
            }
        }
        return false;
    }

    private void startPitAction() {
        this.performAction(12);
    }

    private void startPitExit() {
        this.performAction(13);
    }

    /**
     * Blocks when facing forward against a column-5 value of 1 or facing back against 0, and only
     * from action 0.
     */
    private boolean canAttack() {
        boolean inWindow = this.forward && this.opponent.isWetTrack() || !this.forward && this.opponent.isDryTrack();
        return inWindow && (this.action == 0 || this.action == 0);
    }

    /**
     * Counters when the car is in action 11 with the matching facing for the attacker's row and on
     * frames 1 to 4 facing forward, or 1 to 3 facing back.
     */
    private boolean isDrafting() {
        boolean inWindow = this.forward && this.opponent.isWetTrack() || !this.forward && this.opponent.isDryTrack();
        if (this.opponent.track != 99 && this.action == 11 && inWindow) {
            if (this.forward) {
                return this.sprite.getFrame() >= 1 && this.sprite.getFrame() <= 4;
            }
            return this.sprite.getFrame() >= 1 && this.sprite.getFrame() <= 3;
        }
        return false;
    }

    /**
     * Each query reads one column of the current track row and returns false when no move is
     * active.
     */
    public boolean isNitroTrack() {
        if (this.track != 99) {
            return ImageLoader.imageConfigs[this.track][6] == 1;
        }
        return false;
    }

    public boolean isSlowTrack() {
        if (this.track != 99) {
            return ImageLoader.imageConfigs[this.track][6] == 0;
        }
        return false;
    }

    public boolean isWetTrack() {
        if (this.track != 99) {
            return ImageLoader.imageConfigs[this.track][5] == 1;
        }
        return false;
    }

    public boolean isDryTrack() {
        if (this.track != 99) {
            return ImageLoader.imageConfigs[this.track][5] == 0;
        }
        return false;
    }

    public boolean isPitTrack() {
        if (this.track != 99) {
            return ImageLoader.imageConfigs[this.track][13] == 1;
        }
        return false;
    }

    public boolean isHighwayTrack() {
        if (this.track != 99) {
            return ImageLoader.imageConfigs[this.track][15] == 1;
        }
        return false;
    }

    /**
     * Scripted control: each call clears flags, then either counts down a running timer, setting
     * ready at zero, or applies the rule for the screen's current index.
     */
    public void updateTimer(long ms) {
        this.flags = 0;
        // Flag 2 keeps driving forward while more than 80 units apart.
        if (this.distanceTo(this.opponent) > 80) {
            this.flags |= 2;
        } else {
            this.flags &= -3;
        }
        // While a timer runs nothing else changes, so the flags stay at only the distance bit.
        if (this.timer > 0) {
            this.timer = (int)(this.timer - ms);
            if (this.timer <= 0) {
                this.ready = true;
            }
            return;
        }
        // Most cases set a turn flag, queue a move when within 80 units, and start a 4000 ms timer
        // once the expected exchange happens; case 0 always starts a 2000 ms timer.
        switch (((RaceScreen)this.screen).getCurrentIndex()) {
            case 0: {
                this.timer = 2000;
                break;
            }
            case 9: {
                if (!this.forward) {
                    this.flags |= 8;
                }
                if (this.distanceTo(this.opponent) <= 80) {
                    this.requestKind(0);
                }
                if (this.opponent.getAction() == 14 && this.opponent.isForward()) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 11: {
                if (!this.forward) {
                    this.flags |= 8;
                }
                if (this.distanceTo(this.opponent) <= 80) {
                    this.requestKind(4);
                }
                if (this.action == 12 && this.opponent.isForward()) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 1: {
                if (this.forward) {
                    this.flags |= 0x10;
                }
                if (this.opponent.getTrack() == 1 && this.action == 5) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 2: {
                if (!this.forward) {
                    this.flags |= 8;
                }
                if (this.opponent.getTrack() == 0 && this.action == 5) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 13: {
                if (this.action == 20) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 3: {
                if (this.forward) {
                    this.flags |= 0x10;
                }
                if (this.opponent.getTrack() == 7 && this.action == 5) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 4: {
                if (!this.forward) {
                    this.flags |= 8;
                }
                if (this.opponent.getTrack() == 6 && this.action == 5) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 5: {
                if (this.forward) {
                    this.flags |= 0x10;
                }
                if (this.opponent.getTrack() == 9 && this.action == 5) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 6: {
                if (!this.forward) {
                    this.flags |= 8;
                }
                if (this.opponent.getTrack() == 8 && this.action == 5) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 7: {
                if (this.forward) {
                    this.flags |= 0x10;
                }
                if (this.opponent.getTrack() == 11 && this.action == 5) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 8: {
                if (!this.forward) {
                    this.flags |= 8;
                }
                if (this.opponent.getTrack() == 10 && this.action == 5) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 10: {
                if (this.forward) {
                    this.flags |= 0x10;
                }
                if (this.distanceTo(this.opponent) <= 80) {
                    this.requestKind(0);
                }
                if (this.opponent.getAction() == 14 && this.opponent.isBackward()) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 12: {
                if (this.forward) {
                    this.flags |= 0x10;
                }
                if (this.distanceTo(this.opponent) <= 80) {
                    this.requestKind(3);
                }
                if (this.action == 12 && this.opponent.isBackward()) {
                    this.timer = 4000;
                    break;
                }
                break;
            }
            case 14: {
                if ((this.opponent.getTrack() != 12 && this.opponent.getTrack() != 13 || this.action != 5)) break;
                this.timer = 4000;
                break;
            }
            case 15: {
                if (this.opponent.getAction() == 22) {
                    this.timer = 0;
                    this.ready = true;
                    break;
                }
                break;
            }
            case 90: {
                if (!this.forward) {
                    this.flags |= 8;
                }
                if (this.distanceTo(this.opponent) <= 80) {
                    this.requestKind(0);
                    break;
                }
            }
        }
    }

    /**
     * Maps a track row to a stat column; param 0 counts a landed hit and param 1 an attempt, and
     * rows 12 and 13 are not counted.
     */
    private void recordAction(int act, int param) {
        int idx = -1;
        switch (act) {
            case 0: 
            case 2: {
                idx = 3;
                break;
            }
            case 1: 
            case 3: {
                idx = 0;
                break;
            }
            case 4: 
            case 6: 
            case 8: {
                idx = 4;
                break;
            }
            case 5: 
            case 7: 
            case 9: {
                idx = 1;
                break;
            }
            case 10: {
                idx = 5;
                break;
            }
            case 11: {
                idx = 2;
            }
        }
        if (idx >= 0) {
            this.statTable[idx][param] = this.statTable[idx][param] + 1;
        }
    }

    /**
     * Moves the car during a move: forward by column 7 raw units per ms inside frames 8 to 9 until
     * a hit registers, or back by column 10 inside frames 11 to 12.
     */
    private void applyTrackEffects(int delta) {
        int frameA = ImageLoader.imageConfigs[this.track][8];
        int frameB = ImageLoader.imageConfigs[this.track][9];
        int speedUp = ImageLoader.imageConfigs[this.track][7];
        int turnA = ImageLoader.imageConfigs[this.track][11];
        int turnB = ImageLoader.imageConfigs[this.track][12];
        int slowDown = ImageLoader.imageConfigs[this.track][10];
        boolean allowBackward = this.isPitTrack();
        // Overlap is checked only for column-13 rows; other moves may be pushed closer than 64
        // units while they play.
        if (speedUp > 0 && this.sprite.getFrame() >= frameA && this.sprite.getFrame() <= frameB) {
            if (!this.pendingChange) {
                this.shift(fixedMul(speedUp, delta << 16), allowBackward);
            }
        } else if (slowDown > 0 && this.sprite.getFrame() >= turnA && this.sprite.getFrame() <= turnB) {
            this.shift(-fixedMul(slowDown, delta << 16), allowBackward);
        }
    }

    public int getTrack() {
        return this.track;
    }

    private boolean canCommitNow() {
        return this.canCommit();
    }

    /**
     * Within 80 units in raw 16.16 terms; decides whether action 15 leads to the hold in action 17
     * or the miss in action 16.
     */
    private boolean isClose() {
        if (this.rawDistanceTo(this.opponent) <= 5242880) {
            return true;
        }
        return false;
    }

    public void paintAux(Graphics g, int x, int y) {
        if (this.isAuxVisible()) {
            this.altSprite.draw(g, x, y);
        }
    }

    /**
     * The second sprite is drawn only in actions 15, 17, 18 and 21.
     */
    public boolean isAuxVisible() {
        switch (this.action) {
            case 15: 
            case 17: 
            case 18: 
            case 21: {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes in at 12000 raw per ms while more than 32 units would still remain, creeps at 1638
     * raw per ms in action 18, and otherwise snaps to exactly 32 units.
     */
    private void moveTowardOpponent(long delta) {
        int dist = Math.abs(this.position - this.opponent.getPosition());
        int step = fixedMul(12000, (int)delta << 16);
        // At delta 20, step is 240000 raw, about 3.7 units.
        if (dist - step > 2097152) {
            this.shift(step, false);
        } else if (this.action == 18) {
            this.shift(fixedMul(1638, (int)delta << 16), false);
        } else if (this.playerControlled) {
            this.position = this.opponent.getPosition() - 2097152;
            if (this.position < this.minPosition) {
                this.position = this.minPosition;
                this.opponent.position = this.position + 2097152;
            }
        } else {
            this.position = this.opponent.getPosition() + 2097152;
            if (this.position > this.maxPosition) {
                this.position = this.maxPosition;
                this.opponent.position = this.position - 2097152;
            }
        }
    }

    /**
     * During action 19 a request after 500 ms breaks the hold, sending this car to 20 and the
     * opponent to 21; otherwise it starts action 15 from an idle or driving state.
     */
    private void startOvertake() {
        if (this.action == 19 && this.actionTime > 500L) {
            this.performAction(20);
            this.opponent.performAction(21);
        } else if (this.canCommitNow()) {
            this.performAction(15);
        }
    }

    private void startPit() {
        if (this.canCommit()) {
            this.performAction(22);
        }
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public boolean isCoolingDown() {
        return this.cooldownMs > 0;
    }

    public int getPowerScaled() {
        return fixedMul(this.power, this.powerScale);
    }

    public boolean hasFinished() {
        return this.finished;
    }

    public boolean isBoosting() {
        return this.boosting;
    }

    /**
     * After 8000 ms of boost, restores about 90 units and adds a 5 s cooldown.
     */
    private void endBoost() {
        if (this.boostTime >= 8000L) {
            this.restoreEnergy(12000L);
            this.cooldownMs = 5000;
            this.boosting = false;
        }
    }

    /**
     * Clears per-exchange state but keeps stats, counters and position.
     */
    public void resetRun() {
        this.resetPhase();
        this.flags = 0;
        this.cooldownMs = 0;
        this.boosting = false;
        this.busy = false;
    }

    /**
     * Clears the round damage and reset count, faces forward and restores about 188 units (25000
     * ms at 492 raw per ms).
     */
    public void startRace() {
        this.totalA = 0;
        this.resets = 0;
        this.resetRun();
        if (!this.forward) {
            this.shiftForward();
        }
        this.performAction(0);
        this.restoreEnergy(25000L);
    }

    public void resetAll() {
        this.totalA = 0;
        this.totalB = 0;
        this.crashes = 0;
        this.retries = 0;
        this.finished = false;
        this.resetRun();
    }

    /**
     * Leaves any hold action for idle, or turns an idle forward-facing car back, then clears
     * per-exchange state.
     */
    public void finishRound() {
        if (this.action == 19 || this.action == 18 || this.action == 21 || this.action == 20) {
            this.performAction(0);
        } else if (this.action == 0 && this.forward) {
            this.shiftBackward();
        }
        this.resetRun();
    }

    /**
     * Clamps the target to the car's limits and starts action 4, which update drives through
     * moveToTarget until the car arrives.
     */
    public void setTarget(int target) {
        this.target = target;
        if (this.target < this.minPosition) {
            this.target = this.minPosition;
        } else if (this.target > this.maxPosition) {
            this.target = this.maxPosition;
        }
        this.performAction(4);
    }

    public boolean atTarget() {
        return this.position == this.target;
    }

    /**
     * Walks at 1638 raw per ms, about 0.025 units, and stops exactly on the target; it ignores
     * accelRate and the opponent.
     */
    private void moveToTarget(long delta) {
        if (!this.sprite.isPlaying()) {
            this.forward = false;
            this.sprite.play(99, true, true);
        }
        if (this.position < this.target) {
            this.position += fixedMul(1638, (int)delta << 16);
            if (this.position > this.target) {
                this.position = this.target;
            }
        } else if (this.position > this.target) {
            this.position -= fixedMul(1638, (int)delta << 16);
            if (this.position < this.target) {
                this.position = this.target;
            }
        }
    }

    public void setNitro(boolean nitro) {
        this.nitro = nitro;
    }

    public boolean isNitroAction() {
        return this.action == 10;
    }

    /**
     * Larger of damage taken over scaleA and resets times scaleB over scaleA, which is 0.4 per
     * reset; with scaleA 2000, 500 damage gives 0.25, so one reset decides.
     */
    public int computeSpeedScore() {
        int left = fixedDiv(this.totalB, this.scaleA);
        int right = fixedDiv(fixedMul(this.scaleB, this.resets << 16), this.scaleA);
        if (right > left) {
            return right;
        }
        return left;
    }

    public int getAccumulatedA() {
        return this.totalA;
    }

    /**
     * AI step: acts once enough time has passed, reacting first to an opponent move, then taking a
     * chance to counter-draft, and otherwise choosing among defence, breaking a hold or normal
     * play.
     */
    public void tick(long delta) {
        this.elapsed += (int)delta;
        if (this.elapsed < this.tickInterval) {
            return;
        }
        if (this.boosting) {
            this.considerNitro();
        }
        // handleLead returns true whenever the opponent is in action 1, and like the drafting
        // branch it takes no interval from elapsed, so the AI decides again on the next tick.
        if (this.handleLead()) {
            return;
        }
        // Drafting is tried at most once per move row of this car's own first six rows, since
        // lastTrack must differ from track.
        if (!(this.isLeadingTrack() && !this.roll(this.riskHigh) && this.roll(this.riskLow) && this.lastTrack != this.track)) {
            if (this.opponent.isOvertaking() && this.roll(this.aggression)) {
                this.decideRace();
            }
            this.advanceTimer();
            if (this.opponent.isBoosting() || this.opponent.isPitting()) {
                this.decideDefense();
            } else if (this.action == 19) {
                this.considerBoost();
            } else {
                this.decide(delta);
            }
        } else {
            this.tryDrafting();
            this.lastTrack = this.track;
        }
    }

    /**
     * Backs off toward a pit request when the opponent has been in action 3 over 1000 ms more than
     * 90 units away; otherwise picks between closing in and moves checked against rows 9 and 1.
     */
    private void decide(long delta) {
        int chance = 0;
        this.clearFlagsIfFar(11, 100);
        if (this.distanceTo(this.opponent) > 90 && this.opponent.action == 3 && this.opponent.actionTime > 1000L && this.roll(this.riskLow)) {
            this.flags |= 0x40;
            this.lastOvertakeTime = this.actionTime;
        } else if (this.roll(this.riskLow)) {
            if (this.roll(this.riskHigh)) {
                if (!this.isWithinRange(9)) {
                    this.tryAttack(9);
                } else {
                    this.tryOvertake();
                }
            } else if (!this.isWithinRange(1)) {
                this.tryAttack(1);
            } else {
                this.tryDrafting();
            }
        }
    }

    /**
     * True when pct is at least the number drawn from randomBetween(1, 100), so larger settings
     * pass more often.
     */
    private boolean roll(int pct) {
        return pct >= BoxingCanvas.randomBetween(1, 100);
    }

    /**
     * Queues a move of kind 4 or 2, or 3 or 1, by the opponent's facing and the matching row's
     * reach; returns false when neither move can reach.
     */
    private boolean tryOvertake() {
        if (!this.isOnFastLane()) {
            if (this.roll(this.riskLow) && this.isWithinRange(11)) {
                this.requestKind(4);
            } else {
                if (!this.isWithinRange(9)) return false;
                this.requestKind(2);
            }
        } else if (this.roll(this.riskLow) && this.isWithinRange(10)) {
            this.requestKind(3);
        } else {
            if (!this.isWithinRange(8)) return false;
            this.requestKind(1);
        }
        return true;
    }

    /**
     * With the aggression chance it answers with the opponent's facing, otherwise with the
     * opposite.
     */
    private boolean isOnFastLane() {
        if (this.roll(this.aggression)) {
            return this.opponent.forward;
        }
        return !this.opponent.forward;
    }

    /**
     * Within the reach of row 1 or 0, turns toward the chosen facing or, if already facing that
     * way, queues a kind-0 commit.
     */
    private boolean tryDrafting() {
        if (!this.isOnFastLane()) {
            if (!this.isWithinRange(1)) {
                return false;
            }
            if (!this.forward) {
                this.shiftForward();
            } else {
                this.requestKind(0);
            }
        } else {
            if (!this.isWithinRange(0)) {
                return false;
            }
            if (this.forward) {
                this.shiftBackward();
            } else {
                this.requestKind(0);
            }
        }
        return true;
    }

    /**
     * Sets flag 2 to close in while out of reach, or flag 4 to back off while more than 12 units
     * of room remain behind.
     */
    private void tryAttack(int trackIdx) {
        int limit = 12;
        if (this.roll(this.riskLow) && !this.isWithinRange(trackIdx)) {
            this.flags |= 2;
        } else if (!this.roll(this.riskLow) && this.getDistanceLeft() > 12) {
            this.flags |= 4;
        }
    }

    /**
     * While the opponent boosts or is in action 12, moves in until within the reach of row 9, then
     * may attack.
     */
    private void decideDefense() {
        this.clearFlagsIfFar(9, 80);
        if (this.roll(this.riskLow) && !this.isWithinRange(9)) {
            this.flags |= 2;
        } else if (this.isWithinRange(9) && this.roll(this.aggression)) {
            this.tryOvertake();
        }
    }

    /**
     * Answers the opponent's action 15 by drafting within the reach of row 1, or by backing off
     * within 80 units.
     */
    private void decideRace() {
        this.clearFlagsIfFar(9, 80);
        if (this.roll(this.riskLow) && this.isWithinRange(1)) {
            this.tryDrafting();
        } else if (this.isClose()) {
            this.flags |= 4;
        }
    }

    private void clearFlags(int trackIdx) {
        if (this.isWithinRange(trackIdx)) {
            this.flags &= -7;
        }
    }

    /**
     * Reach of a row in whole units: column 4 plus, for rows that move forward, column 7 times 100
     * ms per frame between columns 8 and 9.
     */
    private int getThreshold(int trackIdx) {
        int threshold = ImageLoader.imageConfigs[trackIdx][4];
        int frameA = ImageLoader.imageConfigs[trackIdx][8];
        int frameB = ImageLoader.imageConfigs[trackIdx][9];
        int factor = ImageLoader.imageConfigs[trackIdx][7];
        if (factor > 0) {
            // For column 7 at 6554 raw per ms (about 0.1) over frames 3 to 5, this adds 6554 * 200
            // >> 16 = 20 units.
            threshold += fixedMul(factor, 100 * (frameB - frameA) << 16) >> 16;
        }
        return threshold;
    }

    /**
     * Stops driving once within the row's reach, at least limit units apart, or at either position
     * limit.
     */
    private void clearFlagsIfFar(int trackIdx, int limit) {
        if ((this.flags & 2) != 0) {
            this.clearFlags(trackIdx);
        }
        if (this.distanceTo(this.opponent) >= limit || this.isAtLimit()) {
            this.flags &= -7;
        }
    }

    private void considerNitro() {
        if (this.isWithinRange(11) && this.roll(this.critical)) {
            this.flags |= 0x20;
        }
    }

    /**
     * Reacts at most once per opponent move; for rows 8 to 11 it waits until the opponent is
     * within two frames of the active frames before answering.
     */
    private boolean handleLead() {
        int threshold = 2;
        if (this.opponent.action != 1) {
            return false;
        }
        // The aggression roll decides whether to react; either way the commit is marked seen and
        // the tick ends.
        if (this.roll(this.aggression) && this.lastOpponentPos == this.opponent.getOvertakeCount()) {
            if (this.opponent.isMidTrack()) {
                threshold = ImageLoader.imageConfigs[this.opponent.track][0] - 2;
                if (threshold < 0) {
                    threshold = 0;
                }
                if (this.opponent.getSpriteValue() < threshold) {
                    return false;
                }
            }
            this.handleRisk();
            this.lastOpponentPos = this.opponent.getOvertakeCount();
            return true;
        }
        this.lastOpponentPos = this.opponent.getOvertakeCount();
        return true;
    }

    /**
     * Either turns to match the facing tied to the attacker's row, or backs off with the touch
     * chance.
     */
    private void handleRisk() {
        if (this.roll(this.riskLow)) {
            if (this.roll(this.patience)) {
                if (this.opponent.isWetTrack()) {
                    this.shiftForward();
                } else if (!this.opponent.isWetTrack()) {
                    this.shiftBackward();
                }
            }
        } else if (this.roll(this.touch)) {
            this.flags |= 4;
        }
    }

    public int getOvertakeCount() {
        return this.overtakeCount;
    }

    public boolean isPitting() {
        return this.action == 12;
    }

    public void considerBoost() {
        if (this.roll(this.riskLow) && this.roll(this.aggression) && this.actionTime > 500L) {
            this.flags |= 0x20;
        }
    }

    public boolean isOvertaking() {
        return this.action == 15;
    }

    public boolean isLeadingTrack() {
        return this.action == 1 && this.track >= 0 && this.track <= 5;
    }

    public boolean isMidTrack() {
        return this.action == 1 && this.track >= 8 && this.track <= 11;
    }

    /**
     * Removes one interval plus up to 500 ms times (1 - weight/100) of random jitter, so lighter
     * cars decide less steadily.
     */
    private void advanceTimer() {
        int gap = 65536 - this.dragBase;
        int jitter = fixedMul(gap, BoxingCanvas.randomBetween(0, 500) << 16) >> 16;
        this.elapsed -= this.tickInterval + jitter;
    }

    /**
     * Room behind the car in whole units: the player measures toward minPosition and the computer
     * car toward maxPosition.
     */
    public int getDistanceLeft() {
        if (this.playerControlled) {
            return this.position - this.minPosition >> 16;
        }
        return this.maxPosition - this.position >> 16;
    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Value tied to the reaction animation now shown, -100 for any other animation, with the sign
     * flipped for the computer car.
     */
    public int getAdjustment() {
        int delta = -100;
        switch (this.sprite.getAnimationId()) {
            case 67: {
                delta = 5;
                break;
            }
            case 68: {
                delta = -2;
                break;
            }
            case 137: {
                delta = -2;
                break;
            }
            case 138: {
                delta = 1;
                break;
            }
            case 106: {
                delta = -10;
                break;
            }
            case 107: {
                delta = 4;
            }
        }
        if (this.playerControlled) {
            return delta;
        }
        return 0 - delta;
    }

    /**
     * Value tied to the reaction or knockdown animation now shown, -100 for any other animation;
     * unlike getAdjustment it keeps the same sign for both cars.
     */
    public int getPenalty() {
        switch (this.sprite.getAnimationId()) {
            case 67: 
            case 107: {
                return -20;
            }
            case 68: 
            case 137: {
                return -58;
            }
            case 138: {
                return -21;
            }
            case 106: {
                return -66;
            }
        }
        return -100;
    }

    /**
     * Plays sound 1 on the game for each hit this car takes.
     */
    private void notifyGame(int action) {
        int penalty = action * 5;
        if (penalty > 1000) {
            penalty = 1000;
        }
        this.game.playSound(1, 0);
    }

    /**
     * Faces back and enters idle without a turn animation or a combo reset.
     */
    public void setBackward() {
        this.forward = false;
        this.performAction(0);
    }

    public boolean isOpening() {
        return this.action == 9;
    }
}
