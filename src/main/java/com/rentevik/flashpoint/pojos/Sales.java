/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.rentevik.flashpoint.pojos;

public class Sales {
}
