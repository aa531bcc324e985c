/*
 * Player kinds, of which the stream player is the only one.
 */
package com.ixlerel.dev425039.app689529;

public enum PlayerType {
    STREAM
}
