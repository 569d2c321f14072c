/*
 * Declares the Hint class, which has no fields or methods.
 */
package com.dalritro.ierp.bean.dxh;

public class Hint {
}
