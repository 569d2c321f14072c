/*
 * Declares Activation as a subclass of Model with no members of its own.
 */
package com.neusoft.neuchild.epubreader.data;

public class Activation extends Model {

}
