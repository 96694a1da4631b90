/*
 * Declares an empty final class with no fields or methods.
 */
package com.example.myapplication;

public final class MinerInviteActivity$$ExternalSyntheticBackport0 {
}
