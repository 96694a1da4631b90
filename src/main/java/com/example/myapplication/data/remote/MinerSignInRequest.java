package com.example.myapplication.data.remote;

/**
 * Same fields as MinerProfileRequest; a JSON serializer writes them under these field names.
 */
public class MinerSignInRequest {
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

    public MinerSignInRequest(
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
