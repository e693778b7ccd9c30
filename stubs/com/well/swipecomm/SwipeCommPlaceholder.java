/*
 * Stand-in for the edge-swipe library the swipe launcher is built on (not served by any
 * registry). Base of the app's contract class; it holds nothing itself.
 */
package com.well.swipecomm;

public class SwipeCommPlaceholder {
}
