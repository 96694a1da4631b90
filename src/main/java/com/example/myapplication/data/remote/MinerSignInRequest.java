package com.example.myapplication.data.remote;

/**
 * Same fields as MinerProfileRequest; a JSON serializer writes them under these field names.
 */
public class MinerSignInRequest extends MinerProfileRequest {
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
        super(address, cpuCores, networkType, cpuModel, memoryMb, networkQuality, romMb, osVersion, deviceId, hasPassword);
    }
}
