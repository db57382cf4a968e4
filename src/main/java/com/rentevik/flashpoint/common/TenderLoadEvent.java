package com.rentevik.flashpoint.common;

/**
 * Posted when the tender figures are to be loaded again for the current date.
 */
public class TenderLoadEvent {
}
