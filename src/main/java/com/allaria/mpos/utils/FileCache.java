package com.allaria.mpos.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a serializable list in a file (OwnInterface's goods list, "<cacheDir>/index").
 */
public class FileCache {

	/** The object saved at path, or null when there is none or it can't be read. */
	public static Object load(String path, Context context) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public static void save(Serializable obj, String path, Context context) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
