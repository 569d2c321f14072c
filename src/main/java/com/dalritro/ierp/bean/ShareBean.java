/*
 * Serializable type that declares no fields or methods of its own.
 */
package com.dalritro.ierp.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {

}
