/*
 * Maps each command type to a pair of CLA and INS bytes kept in one shared static table.
 * initCmdTable must run before cmdTable is read, because the field stays null until then; each
 * call replaces it with a fresh table.
 */
package com.pax.xintuopay.mis;

import java.util.Hashtable;

public class Cmd {
    public byte CLA;
    public byte INS;

    /**
     * Once initCmdTable has run, it holds one entry for every CmdType value. A lookup before that
     * throws NullPointerException on the null field.
     */
    public static Hashtable<Enum.CmdType, Cmd> cmdTable;

    public Cmd(byte CLA, byte INS) {
        this.CLA = CLA;
        this.INS = INS;
    }

    public static void initCmdTable() {
        cmdTable = new Hashtable<>();
        // Every entry uses CLA 0x7E and differs only in INS, so INS alone tells the commands
        // apart. The bytes are assigned here and do not follow enum order. For example,
        // ADD_AID_PARAM is declared before ADD_PUBLIC_KEY, yet gets 0x82 against 0x80.
        cmdTable.put(Enum.CmdType.GET_DEVICE_INFO, new Cmd((byte) 0x7E, (byte) 0x11));
        cmdTable.put(Enum.CmdType.UPDATE_FIRMWARE, new Cmd((byte) 0x7E, (byte) 0x61));
        cmdTable.put(Enum.CmdType.ADD_PUBLIC_KEY, new Cmd((byte) 0x7E, (byte) 0x80));
        cmdTable.put(Enum.CmdType.CLEAR_PUBLIC_KEY, new Cmd((byte) 0x7E, (byte) 0x81));
        cmdTable.put(Enum.CmdType.ADD_AID_PARAM, new Cmd((byte) 0x7E, (byte) 0x82));
        cmdTable.put(Enum.CmdType.CLEAR_AID_PARAM, new Cmd((byte) 0x7E, (byte) 0x83));
        cmdTable.put(Enum.CmdType.LOAD_WORKING_KEY, new Cmd((byte) 0x7E, (byte) 0x84));
        cmdTable.put(Enum.CmdType.SET_TERMIANL_TIME, new Cmd((byte) 0x7E, (byte) 0x85));
        cmdTable.put(Enum.CmdType.WAITING_CARD, new Cmd((byte) 0x7E, (byte) 0x86));
        cmdTable.put(Enum.CmdType.GET_PIN_BLOCK, new Cmd((byte) 0x7E, (byte) 0x87));
        cmdTable.put(Enum.CmdType.DISPLAY_LINES, new Cmd((byte) 0x7E, (byte) 0x88));
        cmdTable.put(Enum.CmdType.CLEAR_SCREEN, new Cmd((byte) 0x7E, (byte) 0x89));
        cmdTable.put(Enum.CmdType.CALCULATE_MAC, new Cmd((byte) 0x7E, (byte) 0x8A));
        cmdTable.put(Enum.CmdType.CANCEL_TRADE, new Cmd((byte) 0x7E, (byte) 0x8B));
        cmdTable.put(Enum.CmdType.GET_TERMINAL_TIME, new Cmd((byte) 0x7E, (byte) 0x8C));
        cmdTable.put(Enum.CmdType.GET_PLAIN_PAN, new Cmd((byte) 0x7E, (byte) 0x8D));
        cmdTable.put(Enum.CmdType.GET_CIPHER_TRACK, new Cmd((byte) 0x7E, (byte) 0x8E));
        cmdTable.put(Enum.CmdType.START_PBOC, new Cmd((byte) 0x7E, (byte) 0x8F));
        cmdTable.put(Enum.CmdType.ONLINE_PROCESS, new Cmd((byte) 0x7E, (byte) 0x90));
        cmdTable.put(Enum.CmdType.PBOC_FINISH, new Cmd((byte) 0x7E, (byte) 0x91));

    }


}
