/*
 * Carries the request body for the miner profile call, holding the wallet address and device
 * details. All fields are public and final, so a converter writes each field under its own name
 * and the values cannot change after construction.
 */
package com.example.myapplication.data.remote;

public class MinerProfileRequest {
    public final String address;
    public final int cpuCores;
    public final String networkType;
    public final String cpuModel;
    public final int memoryMb;
    public final String networkQuality;
    public final int romMb;
    public final String osVersion;
    public final String deviceId;
    public final boolean hasPassword;

    /**
     * Fills the fields this constructor does not take with fixed defaults: romMb 0, osVersion
     * "unknown", an empty deviceId and hasPassword false.
     */
    public MinerProfileRequest(
            String address,
            int cpuCores,
            String networkType,
            String cpuModel,
            int memoryMb,
            String networkQuality
    ) {
        this(address, cpuCores, networkType, cpuModel, memoryMb, networkQuality, 0, "unknown", "", false);
    }

    /**
     * Stores every argument exactly as given, with no checks, so null strings and negative sizes
     * pass through to the body.
     */
    public MinerProfileRequest(
            String address,
            int cpuCores,
            String networkType,
            String cpuModel,
            int memoryMb,
            String networkQuality,
            int romMb,
            String osVersion,
            String deviceId,
            boolean hasPassword
    ) {
        this.address = address;
        this.cpuCores = cpuCores;
        this.networkType = networkType;
        this.cpuModel = cpuModel;
        this.memoryMb = memoryMb;
        this.networkQuality = networkQuality;
        this.romMb = romMb;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        this.hasPassword = hasPassword;
    }
}
