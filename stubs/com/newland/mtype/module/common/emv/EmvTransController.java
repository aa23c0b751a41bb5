/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.emv.EmvTransController, which no
 * registry serves: the app only holds a field of this type.
 */
package com.newland.mtype.module.common.emv;

public class EmvTransController {
}
