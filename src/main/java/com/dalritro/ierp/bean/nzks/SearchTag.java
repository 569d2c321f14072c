/*
 * Declares SearchTag as a class with no fields or methods.
 */
package com.dalritro.ierp.bean.nzks;

public class SearchTag {
}
