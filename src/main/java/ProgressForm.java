/*
 * Runs a modal confirm-and-wait dialog for paid game bonuses and keeps their results in an 8-byte
 * save record. A show method sets the text, the mode (which bonus) and state 1, then a worker
 * thread running run() polls every 300 ms. commandAction only records which key was pressed;
 * processPending consumes it on the worker thread and moves through the states: 1 (OK starts a
 * Battle, Cancel leaves), 2 (poll until the Battle is ready, then apply its reward and choose the
 * next message) and 3 (any key leaves). The save record holds a big-endian short progress level at
 * bytes 0-1, a flag at byte 2, a per-player bitmask at byte 3 and flags at bytes 4 to 7, always
 * read and written as record id 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ProgressForm extends Form implements Runnable, CommandListener {
    /**
     * Screen that is made current again, and whose scene is restarted, when the dialog closes.
     */
    private GameScreen parent = null;

    private Command okCommand = null;
    private Command cancelCommand = null;

    /**
     * The single item on the form; every refresh clears the form and appends only this item.
     */
    private StringItem messageItem = null;

    /**
     * Written by commandAction (1 = OK, 2 = Cancel) and cleared by processPending on each tick, so
     * each key press is handled at most once; 0 means no press.
     */
    private int pendingAction = 0;
    /**
     * Dialog step: 1 waits for OK or Cancel, 2 waits for the Battle result, 3 shows the outcome
     * until any key is pressed; other values make processPending do nothing.
     */
    private int state = -1;
    /**
     * Bit index into save byte 3, set only by showLevelUp; resetState leaves it unchanged, so a
     * later showLevelUpPrompt reuses the last value.
     */
    private int pendingPlayerId = -1;

    private Unit hero = null;

    /**
     * run() loops while this is true; cleared by stop() when the dialog closes.
     */
    public boolean running = true;
    /**
     * Selects the bonus: its cost in levelCost, the effect and messages in applyResult; -1 after
     * resetState until a show method sets 1 to 9.
     */
    public int mode = 0;

    private Settings settings = null;
    /**
     * Created anew on each OK in state 1; applyResult reads its ready and reward fields.
     */
    Battle battle = null;
    /**
     * Needed by modes 4 and 5, which dereference it; only showSkillRaise and showHealRestore set
     * it.
     */
    BattleScreen team = null;

    // Ensure the save record stores exist
    static {
        // The save store is created only when record 1 cannot be read, with 8 zero bytes, so
        // progress starts at 0 and every flag and bit is clear.
        byte[] saveData = readSaveData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        if (saveData == null) {
            try {
                for (int i = 0; i < 8; i++) {
                    dos.writeByte((byte) 0);
                }
                writeRecord("dream2_qq", out.toByteArray());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The stream is shared by both records; without the reset the ranking record would also
        // hold the 8 save bytes first.
        out.reset();

        byte[] data;
        // A missing ranking store gets a record of 10 zero bytes, written the same way as the save
        // record.
        if ((data = readRecordStore("QQ_RANK")) == null) {
            try {
                for (int i = 0; i < 10; i++) {
                    dos.writeByte((byte) 0);
                }
                writeRecord("QQ_RANK", out.toByteArray());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Commands and the message item must exist before any show method refreshes the form; mode
     * starts at -1 and state at -1 until a show method sets them.
     */
    public ProgressForm(GameScreen parent) {
        super("");
        initCommands();
        this.parent = parent;
        settings = new Settings("011");
        resetState();
    }

    /**
     * Meant to run on its own thread; the 300 ms sleep sets how fast key presses and the Battle
     * result are noticed.
     */
    public final void run() {
        try {
            while (running) {
                processPending();
                sleepMillis(300);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An interrupt only ends the sleep early; it is printed and otherwise ignored.
     */
    public static void sleepMillis(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    private void stop() {
        running = false;
    }

    /**
     * Reading and clearing pendingAction first means presses made while in state 2 are thrown away
     * and not carried into state 3.
     */
    private void processPending() {
        int action = pendingAction;
        pendingAction = 0;

        switch (state) {
            case 1:
                handleAction(action);
                break;
            case 2:
                applyResult();
                break;
            case 3:
                handleCheck(action);
                break;
        }
    }

    /**
     * Runs on the UI thread and only records the press; all work happens later on the worker
     * thread.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            pendingAction = 1;
        } else if (c == cancelCommand) {
            pendingAction = 2;
        }
    }

    /**
     * The commands are created here but only attached to the form by refreshWithCommands and
     * refreshOkOnly.
     */
    private void initCommands() {
        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 1);
        messageItem = new StringItem("", "", Item.PLAIN);
        setCommandListener(this);
    }

    /**
     * Does not touch state, hero, team or pendingPlayerId; each show method sets state itself
     * right after this call.
     */
    private void resetState() {
        running = true;
        mode = -1;
    }

    /**
     * Action 0 (no press) does nothing, so the dialog stays in state 1 until a key is pressed.
     */
    private void handleAction(int action) {
        switch (action) {
            case 1:
                // Mode 9 asks only for what is still missing, for example 400 - 150 = 250 when the
                // stored level is 150.
                int cost = levelCost(mode);
                battle = new Battle(settings, cost);
                battle.begin();
                // From here applyResult is polled each tick until the Battle reports ready.
                state = 2;
                messageItem.setText("Crex Pecks Feakes ...");
                // Only the form items are replaced; commands added earlier are not removed, but
                // presses in state 2 are discarded by processPending.
                refreshNoCommands();
                sleepMillis(300);
                break;
            case 2:
                stop();
                exitToGame();
                break;
        }
    }

    /**
     * In mode 2, leaving while save byte 2 is still false marks byte 4 and, when a player id was
     * given, that player's bit in byte 3.
     */
    private void exitToGame() {
        if (mode == 2 && !isFlagTwo()) {
            saveFlagFour(true);

            if (pendingPlayerId != -1) {
                remindUnlock(pendingPlayerId);
            }
        }

        Display.getDisplay(GameMIDlet.instance).setCurrent(parent);
        // The parent screen is unpaused and its scene restarted only after it is made current.
        GameScreen.paused = false;
        parent.scene.onStart();
    }

    /**
     * Any press, OK or Cancel, closes the dialog.
     */
    private void handleCheck(int action) {
        if (action == 0) return;
        stop();
        exitToGame();
    }

    /**
     * Cost per mode; any mode outside 1 to 9, such as the -1 set by resetState, costs 0.
     */
    private int levelCost(int mode) {
        switch (mode) {
            case 1:
                return 400;
            case 2:
                return 200;
            case 3:
                return 200;
            case 4:
                return 100;
            case 5:
                return 100;
            case 6:
                return 200;
            case 7:
                return 200;
            case 8:
                return 200;
            case 9:
                // Saved level 0 gives 400; saved level 400 or more gives 0 or less.
                return 400 - readLevel();
        }

        return 0;
    }

    /**
     * Returns until battle.ready is true, so it runs once per tick until the result arrives;
     * battle must already exist, which handleAction ensures before setting state 2.
     */
    private void applyResult() {
        if (!battle.ready) {
            return;
        }

        int reward = battle.reward;

        // A reward of 0 or less skips every effect and only picks the failure message below.
        if (reward > 0) {
            switch (mode) {
                case 1:
                case 9:
                    // Adds the reward to the stored level, for example 200 + 200 = 400, which ends
                    // the unlock check below.
                    saveLevel(reward + readLevel());
                    break;
                case 2:
                    saveLevelUpdate();
                    // The same flag is cleared again in the message step for mode 2.
                    saveFlagFour(false);
                    break;
                case 3:
                    // Raises the shared money cap by 5000, clamped at 99999; for example 97000
                    // becomes 102000 and is cut to 99999.
                    Unit.maxMoney += 5000;
                    if (Unit.maxMoney >= 99999) {
                        Unit.maxMoney = 99999;
                    }
                    break;
                case 4:
                    // Only the first row of slots is restored; empty slots and units with hp 0 are
                    // skipped, so defeated units stay defeated.
                    for (int i = 0; i < team.slotModels[0].length; i++) {
                        if (team.slotModels[0][i] != null &&
                            team.slotModels[0][i].hp > 0) {
                            team.slotModels[0][i].hp =
                              team.slotModels[0][i].maxHp;
                            team.slotModels[0][i].mp =
                              team.slotModels[0][i].maxMp;
                        }
                    }
                    break;
                case 5:
                    team.addHeroEntry(hero, false);
                    break;
                case 6:
                    saveFlagFive();
                    break;
                case 7:
                    saveFlagSix();
                    break;
                case 8:
                    saveFlagSeven();
                    break;

            }
        }

        int level = 0;

        // Chooses the follow-up: success goes to state 3 with OK only; failure, or an unfinished
        // level in modes 1 and 9, returns to state 1 so OK starts another Battle.
        switch (mode) {
            case 1:
            case 9:
                // The level is read back from the save after any update above, so a reward that
                // reached 400 counts here.
                if ((level = readLevel()) >= 400) {
                    messageItem.setText(
                      "Done! Author localization wap.portal.example");
                } else {
                    if (reward > 0) {
                        messageItem.setText(
                          "To access the final again, click OK!");
                    } else if (level == 200) {
                        messageItem.setText(
                          "Chargeback bad \n \n You should also be 2 yuan to activate all the checkpoints, it is necessary to send a message, 2 yuan / articles (excluding communication costs) \n \n I resend?");
                    } else {
                        messageItem.setText(
                          "Chargeback bad \n \n You must also 4 yuan in order to activate all the checkpoints, you must send 2 messages, 2 yuan / articles (excluding communication costs) \n \n I resend?");
                    }
                    state = 1;
                    refreshWithCommands();
                    return;
                }
                break;
            case 2:
                if (reward > 0) {
                    saveFlagFour(false);
                    // Passing 999 sets every bit of save byte 3 at once.
                    remindUnlock(999);

                    messageItem.setText(
                      "Changing the status is available!");
                } else {
                    // A failed attempt marks byte 4 and the requesting player's bit before
                    // offering a retry.
                    saveFlagFour(true);

                    if (pendingPlayerId != -1) {
                        remindUnlock(pendingPlayerId);
                    }

                    messageItem.setText(
                      "Rank restrictions on open Failed! \n \n You have to pay 2 yuan in open class constraints, send a message, 2 yuan / articles (excluding communication costs). Lee again");
                    state = 1;
                    refreshWithCommands();
                    return;
                }
                break;
            case 3:
                if (reward > 0) {
                    messageItem.setText("Submitted!");
                } else {
                    messageItem.setText(
                      "Increased gold Failed! \n \n You have to pay 2 yuan to increase in 5000 of gold, sending SMS, 2 yuan / articles (excluding communication costs). Lee again?");
                    state = 1;
                    refreshWithCommands();
                    return;
                }
                break;
            case 4:
                if (reward > 0) {
                    messageItem.setText("Done!");
                } else {
                    messageItem.setText(
                      "Buy restore failed! \n \n You will have to pay 1 yuan, in order to carry out the entire restoration, send SMS, 1 Yuan / articles (excluding communication costs). Lee again?");
                    state = 1;
                    refreshWithCommands();
                    return;

                }
                break;
            case 5:
                if (reward > 0) {
                    messageItem.setText("Success!");
                } else {
                    messageItem.setText(
                      "Update Error! \n \n You will have to pay 1 yuan to upgrade in order to do this role, send a text message, 1 yuan / articles (excluding communication costs). Lee again?");

                    state = 1;
                    refreshWithCommands();
                    return;
                }
                break;
            case 6:
                if (reward > 0) {
                    messageItem.setText("Done!");
                } else {
                    messageItem.setText(
                      "Activating a double dip experience! \n \n You must pay 2 RMB to open a dual experience, send SMS, 2 yuan / articles (excluding communication costs). Lee again?");
                    state = 1;
                    refreshWithCommands();
                    return;
                }
                break;
            case 7:
                if (reward > 0) {
                    messageItem.setText("Done!");
                } else {
                    messageItem.setText(
                      "Failed to open double the money! \n \n You must pay 2 RMB to open twice as much money, send a message, 2 yuan / articles (excluding communication costs). Lee again?");
                    state = 1;
                    refreshWithCommands();
                    return;
                }
                break;
            case 8:
                if (reward > 0) {
                    messageItem.setText(
                      "Game localized! Now re-select the menu item \"save\" ...");
                } else {
                    messageItem.setText(
                      "Enable Backup Failed! \n \n You have to pay 2 yuan to activate the archive feature, send SMS, 2 yuan / papers (except the cost of communication). Lee again?");
                    state = 1;
                    refreshWithCommands();
                    return;
                }
                break;
        }
        // Reached only when the mode succeeded, or modes 1 and 9 have level 400 or more, or the
        // mode is outside 1 to 9.
        state = 3;
        refreshOkOnly();
    }

    /**
     * Returns the big-endian short at bytes 0-1 of the save record, or 0 when the store cannot be
     * read or the record is shorter than 2 bytes.
     */
    private static int readLevel() {
        byte[] data;
        if ((data = readSaveData()) == null) {
            return 0;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);

        try {
            return dis.readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Each show method follows the same steps: reset, set the text, set mode, enter state 1 and
     * show OK and Cancel.
     */
    public final void showGameLocalized() {
        resetState();
        messageItem.setText("Game localized! To continue, click OK!");

        mode = 1;
        state = 1;
        refreshWithCommands();
    }

    public final void showBackupRequired() {
        resetState();
        messageItem.setText(
          "In addition, it is necessary to break all the checkpoints in order to activate the game more free Portal Soft landing wap.portal.example");

        mode = 9;
        state = 1;
        refreshWithCommands();
    }

    /**
     * The player id is kept so that later writes to save byte 3 can set this player's bit.
     */
    public final void showLevelUp(int playerId) {
        resetState();
        messageItem.setText(
          "Hero has reached level 10! To change its status to a more noble, click OK!");

        mode = 2;
        state = 1;
        pendingPlayerId = playerId;
        refreshWithCommands();
    }

    /**
     * Unlike showLevelUp this keeps whatever pendingPlayerId was stored before.
     */
    public final void showLevelUpPrompt() {
        resetState();
        messageItem.setText(
          "Hero has reached level 10! To change its status to a more noble, click OK!");

        mode = 2;
        state = 1;
        refreshWithCommands();
    }

    public final void showGoldBonus() {
        resetState();
        messageItem.setText("Get a bonus of 5000 gold coins!");

        mode = 3;
        state = 1;
        refreshWithCommands();
    }

    public final void startUnlockPurchase() {
        resetState();
        messageItem.setText("To save a game, press the OK!");

        mode = 8;
        state = 1;
        refreshWithCommands();
    }

    public final void showExperienceBoost() {
        resetState();
        messageItem.setText(
          "Accelerated accumulation of experience units in 2 times!");

        mode = 6;
        state = 1;
        refreshWithCommands();
    }

    /**
     * Hero and team are stored for applyResult, which hands the hero to the team in mode 5.
     */
    public final void showSkillRaise(Unit hero, BattleScreen team) {
        resetState();
        this.hero = hero;
        this.team = team;
        messageItem.setText("Raising skill hero!");

        mode = 5;
        state = 1;
        refreshWithCommands();
    }

    /**
     * Only team is used by mode 4; the hero is stored but not read there.
     */
    public final void showHealRestore(Unit hero, BattleScreen team) {
        resetState();
        this.hero = hero;
        this.team = team;
        messageItem.setText("Full restoration of health units!");

        mode = 4;
        state = 1;
        refreshWithCommands();
    }

    public final void showDoubleIndemnity() {
        resetState();
        messageItem.setText("Double indemnity for fight!");

        mode = 7;
        state = 1;
        refreshWithCommands();
    }

    /**
     * True only when the save store opens and its level is 400 or more; any read error gives
     * false.
     */
    public final boolean isPartialProgress() {
        ByteArrayInputStream in = null;
        DataInputStream dis = null;

        try {
            if (!canOpenSave()) return false;

            byte[] data;
            if ((data = readSaveData()) == null) {
                return false;
            }
            in = new ByteArrayInputStream(data);
            dis = new DataInputStream(in);

            if (dis.readShort() >= 400) return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStream(in);
            closeStream(dis);
            closeRecordStore((RecordStore) null);
        }

        return false;
    }

    /**
     * True only for a saved level from 1 to 399; a missing record or failed read leaves level at 0
     * and gives false.
     */
    public static boolean isActive() {
        byte[] data;
        if ((data = readSaveData()) == null) return false;

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);

        short level = 0;

        try {
            level = dis.readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (level > 0 && level < 400) {
            return true;
        }

        return false;
    }

    /**
     * Reads save byte 2 as a boolean, where any nonzero byte means true; a missing or short record
     * gives false.
     */
    public static boolean isFlagTwo() {
        byte[] data;
        if ((data = readSaveData()) == null) {
            return false;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);

        try {
            dis.skip(2);
            return dis.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStream(in);
            closeStream(dis);
        }

        return false;
    }

    /**
     * Same as isFlagTwo but reads byte 4.
     */
    public static boolean isFlagFour() {
        byte[] data;
        if ((data = readSaveData()) == null) {
            return false;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);

        try {
            dis.skip(4);
            return dis.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStream(in);
            closeStream(dis);
        }

        return false;
    }

    /**
     * Tests this dialog's player bit in save byte 3, for example byte 5 (binary 101) and player 1
     * gives 5 & 2 = 0, so true; a missing record or failed read also gives true.
     */
    public final boolean isBitClear() {
        byte[] data;
        if ((data = readSaveData()) == null) {
            return true;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);

        try {
            dis.skip(3);
            short remind = (short) dis.readByte();

            // With pendingPlayerId -1 Java shifts by 31, so the test depends only on whether the
            // sign-extended byte is negative.
            return (remind & (1 << pendingPlayerId)) == 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStream(in);
            closeStream(dis);
        }

        return true;
    }

    /**
     * Reads byte 7 of the save record as a boolean; the other single-flag readers differ only in
     * the offset they skip to.
     */
    public static boolean isFlagSeven() {
        byte[] data;
        if ((data = readSaveData()) == null) {
            return false;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);

        try {
            dis.skip(7);
            return dis.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStream(in);
            closeStream(dis);
        }

        return false;
    }

    public static boolean isFlagFive() {
        byte[] data;
        if ((data = readSaveData()) == null) {
            return false;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);

        try {
            dis.skip(5);
            return dis.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStream(in);
            closeStream(dis);
        }

        return false;
    }

    public static boolean isFlagSix() {
        byte[] data;
        if ((data = readSaveData()) == null) {
            return false;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);

        try {
            dis.skip(6);
            return dis.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStream(in);
            closeStream(dis);
        }

        return false;
    }

    /**
     * deleteAll removes only items, so the commands stay on the form after later refreshes; adding
     * a command that is already present has no effect in MIDP.
     */
    private void refreshWithCommands() {
        deleteAll();
        append(messageItem);
        super.addCommand(okCommand);
        super.addCommand(cancelCommand);
    }

    private void refreshNoCommands() {
        deleteAll();
        append(messageItem);
    }

    /**
     * Adds OK only, but a Cancel added earlier stays on the form, and handleCheck treats it like
     * OK.
     */
    private void refreshOkOnly() {
        deleteAll();
        append(messageItem);
        super.addCommand(okCommand);
    }

    /**
     * Every save read goes through record id 1; a missing store or record is printed and returns
     * null.
     */
    private static byte[] readSaveData() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("dream2_qq", false);
            return rs.getRecord(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeRecordStore(rs);
        }

        return null;
    }

    /**
     * Same as readSaveData but for any store name; the static block uses it for the ranking store.
     */
    public static byte[] readRecordStore(String name) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
            return rs.getRecord(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeRecordStore(rs);
        }

        return null;
    }

    private static void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null is accepted and ignored, so finally blocks can call it whether or not the open
     * succeeded.
     */
    private static void closeRecordStore(RecordStore store) {
        if (store == null) {
            return;
        }
        try {
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens without creating, so it returns false when the save store does not exist.
     */
    private static boolean canOpenSave() {
        try {
            RecordStore.openRecordStore("dream2_qq", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    // Returns a copy of the save record with the bytes at offset replaced by data
    private static byte[] patchRecord(int offset, byte[] data) {
        // The result keeps the length of the current record, or 8 bytes when none exists; bytes of
        // data past that length are not written, for example offset 7 with 2 bytes writes only the
        // first.
        byte[] before = readSaveData();
        if (offset < 0 || data == null) {
            return null;
        }

        if (before == null) {
            before = new byte[8];
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);

        try {
            int i2 = 0;
            // The two conditions are opposites, so each index writes exactly one byte: the old
            // byte outside the range, or the next data byte inside it.
            for (int i = 0; i < before.length; i++) {
                if (i < offset || i >= offset + data.length) {
                    dos.writeByte(before[i]);
                }

                if (i >= offset && i < offset + data.length) {
                    dos.writeByte(data[i2]);
                    i2++;
                }
            }

            return out.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Null data, as patchRecord returns for a bad offset, writes nothing; otherwise the store is
     * created if needed and record 1 is overwritten, or added when the store is empty.
     */
    public static void writeRecord(String name, byte[] data) {
        if (data == null) {
            return;
        }

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);

            int count = rs.getNumRecords();
            if (count == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeRecordStore(rs);
        }
    }

    /**
     * Only the low 16 bits of level are kept, written big-endian into bytes 0-1, which readLevel
     * reads back.
     */
    private void saveLevel(int level) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);

        try {
            dos.writeShort(level);
            byte[] value = out.toByteArray();
            writeRecord("dream2_qq", patchRecord(0, value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets save byte 2 to true; exitToGame then stops marking the mode 2 reminder.
     */
    private void saveLevelUpdate() {
        System.out.println("updateLevel!");

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeBoolean(true);

            byte[] value = out.toByteArray();
            writeRecord("dream2_qq", patchRecord(2, value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the bitmask in save byte 3; nothing happens when no save record exists or playerId
     * is -1.
     */
    private void remindUnlock(int playerId) {
        System.out.println(
          new StringBuffer().append("updateLevelRemind playerId == ").
              append(playerId).toString());

        byte[] before = readSaveData();
        if (before == null) {
            return;
        }

        ByteArrayInputStream in = new ByteArrayInputStream(before);
        DataInputStream dis = new DataInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);

        try {
            if (playerId == 999) {
                // writeByte keeps only the low 8 bits, so this stores 0xFF and sets all eight
                // bits.
                dos.writeByte(0xFFFFFF);
            } else {
                if (playerId == -1) {
                    return;
                }

                dis.skip(3);
                // ORs the player's bit into the existing byte, for example player 2 with byte 1
                // gives 5; for ids of 8 or more the bit falls outside the byte and is lost.
                dos.writeByte(1 << playerId | dis.readByte());
            }

            byte[] value = out.toByteArray();
            byte[] patch = patchRecord(3, value);

            System.out.println(
              new StringBuffer().append("remind data = ").append(value[0]).
                  toString());
            writeRecord("dream2_qq", patch);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one boolean byte at offset 4, read back by isFlagFour; the three setters below do the
     * same at offsets 7, 5 and 6, and always write true.
     */
    private void saveFlagFour(boolean val) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);

        try {
            dos.writeBoolean(val);

            byte[] value = out.toByteArray();
            writeRecord("dream2_qq", patchRecord(4, value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveFlagSeven() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeBoolean(true);

            byte[] value = out.toByteArray();
            writeRecord("dream2_qq", patchRecord(7, value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveFlagFive() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeBoolean(true);

            byte[] value = out.toByteArray();
            writeRecord("dream2_qq", patchRecord(5, value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveFlagSix() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeBoolean(true);

            byte[] value = out.toByteArray();
            writeRecord("dream2_qq", patchRecord(6, value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
