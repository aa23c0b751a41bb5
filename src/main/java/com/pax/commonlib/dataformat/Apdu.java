/*
 * Holds one APDU command and its response: the header bytes, the request data and its length, the
 * expected length, and the raw response whose last two bytes are the status. packReqBytes
 * serialises the request into a fixed layout with two-byte Lc and Le fields written by
 * Convert.short2ByteArray. setRspData stores a response, from which getRspData and getStatus split
 * the data and the status. equals, hashCode and clone cover every field, including the response.
 */
package com.pax.commonlib.dataformat;

import com.pax.commonlib.convert.Convert;

import java.util.Arrays;

/*
 APDU format helper class
*/

public class Apdu implements Cloneable {
    /**
     * APDU request message
     */
    private byte cla = 0x00;
    private byte ins = 0x00;
    private byte p1 = 0x00;
    private byte p2 = 0x00;
    /**
     * Should match reqData.length. setReqData and the data-only constructor keep the two in step,
     * but setLc and the lc-taking constructors do not, and an lc larger than the data makes
     * packReqBytes throw IndexOutOfBoundsException.
     */
    private short lc = 0x00;
    private byte[] reqData = null;
    /**
     * -1 is the default when no Le is given, and it is packed into two bytes like any other value.
     */
    private short le = -1;

    /**
     * APDU response message
     */
    private byte[] rspData = null;
    /**
     * Status from the last two bytes of the most recent response of at least two bytes. A shorter
     * or null response leaves it unchanged.
     */
    private short status = 0x00;

	public Apdu() {
	}

	public Apdu(byte CLA, byte INS) {
		this.cla = CLA;
		this.ins = INS;
        this.p1 = 0x00;
        this.p2 = 0x00;
        this.lc = 0;
        this.reqData = null;
        this.le = -1;
    }

    /**
     * Stores lc exactly as given, without checking it against data.
     */
    public Apdu(byte CLA, byte INS, byte p1, byte p2, short lc, byte[] data) {
        this.cla = CLA;
        this.ins = INS;
        this.p1 = p1;
        this.p2 = p2;
        this.lc = lc;
        this.reqData = data;
        this.le = -1;
    }

    public Apdu(byte CLA, byte INS, byte p1, byte p2, short lc, byte[] data, short le) {
        this.cla = CLA;
        this.ins = INS;
        this.p1 = p1;
        this.p2 = p2;
        this.le = le;
        this.lc = lc;
        this.reqData = data;
    }

    public Apdu(byte CLA, byte INS, byte p1, byte p2, byte[] data) {
        this.cla = CLA;
        this.ins = INS;
        this.p1 = p1;
        this.p2 = p2;
        if (data != null) {
            this.lc = (short) data.length;
            this.reqData = data;
        } else {
            this.lc = 0;
        }
        this.le = -1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the request and response arrays with the
        // original.
        return super.clone();
    }

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal objects hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + cla;
		result = prime * result + ins;
        result = prime * result + lc;
        result = prime * result + le;
        result = prime * result + p1;
        result = prime * result + p2;
		result = prime * result + Arrays.hashCode(reqData);
		result = prime * result + Arrays.hashCode(rspData);
		result = prime * result + status;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
        Apdu other = (Apdu) obj;
		if (cla != other.cla)
			return false;
        if (ins != other.ins)
            return false;
        if (lc != other.lc)
            return false;
        if (le != other.le)
            return false;
        if (p1 != other.p1)
            return false;
        if (p2 != other.p2)
            return false;
		if (!Arrays.equals(reqData, other.reqData))
			return false;
		if (!Arrays.equals(rspData, other.rspData))
			return false;
		if (status != other.status)
			return false;
		return true;
	}

    public void setP1(byte p1) {
		this.p1 = p1;
	}

    public byte getP1() {
        return this.p1;
    }

    public void setP2(byte p2) {
		this.p2 = p2;
	}

    public byte getP2() {
        return this.p2;
	}

    public void setLc(short lc) {
        this.lc = lc;
    }

	public void setReqData(byte[] data) {
        if (data != null) {
            this.reqData = data;
            this.lc = (short) this.reqData.length;
        } else {
            this.reqData = null;
            this.lc = 0;
        }
    }

    public void setLe(short le) {
        this.le = le;
    }

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

	public byte[] packReqBytes() {
		byte[] request;
        // Example with lc = 3: 6 + 3 + 2 = 11 bytes laid out as CLA, INS, P1, P2, two Lc bytes,
        // three data bytes and two Le bytes.
        if (lc > 0 && reqData != null) {
            request = new byte[6 + this.lc + 2];
            request[0] = this.cla;
            request[1] = this.ins;
            request[2] = this.p1;
            request[3] = this.p2;
            Convert.short2ByteArray(this.lc, request, 4);
            System.arraycopy(this.reqData, 0, request, 6, this.lc);
            Convert.short2ByteArray(this.le, request, 6 + this.lc);
        } else {
            request = new byte[8];
            request[0] = this.cla;
            request[1] = this.ins;
            request[2] = this.p1;
            request[3] = this.p2;
            // Without data the field itself is reset to 0, so a later equals or hashCode sees the
            // changed lc.
            this.lc = 0;
            Convert.short2ByteArray(this.lc, request, 4);
            Convert.short2ByteArray(this.le, request, 6);
        }
        return request;
	}

    public String packReqString() {
        byte[] data = packReqBytes();
        return Convert.bcd2Str(data);
    }

    /**
     * The input is copied whole, status included, so later changes to the caller's array do not
     * affect this object.
     */
    public void setRspData(byte[] dataAndStatus) {
        rspData = null;
        if (dataAndStatus != null && dataAndStatus.length >= 2) {
            rspData = new byte[dataAndStatus.length];
            System.arraycopy(dataAndStatus, 0, rspData, 0, dataAndStatus.length);
            status = Convert.byteArray2Short(dataAndStatus, dataAndStatus.length - 2);
        }
    }

    public byte[] getRspData() {
        byte[] data = null;
        // Example: a 5-byte response yields its first 3 bytes. A response of only the two status
        // bytes, or none at all, yields null rather than an empty array.
        if (rspData != null && rspData.length >= 2) {
            if (rspData.length > 2) {
                data = new byte[rspData.length - 2];
                System.arraycopy(rspData, 0, data, 0, rspData.length - 2);
            }
        }
        return data;
    }

    public short getStatus() {
        return this.status;
    }

    /**
     * Converts the two status bytes through Convert.bcd2Str.
     */
    public String getStatusString() {
        byte[] b = new byte[2];
        Convert.short2ByteArray(status, b, 0);
        return Convert.bcd2Str(b);
    }

}
