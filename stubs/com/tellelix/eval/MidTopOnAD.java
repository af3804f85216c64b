package com.tellelix.eval;

/**
 * Stand-in for the QC channel's video ad plug-in (ad services are not served here); it answers
 * as MidTTAd does.
 */
public class MidTopOnAD extends MidTTAd {
}
