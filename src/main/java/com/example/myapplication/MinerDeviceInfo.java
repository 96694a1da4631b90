/*
 * Takes a one-time snapshot of the device: the CPU core count, the network type with its localized
 * label, and a MinerUiCalculator.HardwareInfo. read is the only public entry point. It detects the
 * network first so the same label can be reused as the hardware's network quality. Failing network
 * and storage lookups fall back to an unknown label or 0 instead of propagating.
 */
package com.example.myapplication;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public final class MinerDeviceInfo {

    public final int cpuCores;
    public final String networkType;
    public final String networkLabel;
    public final MinerUiCalculator.HardwareInfo hardware;

    private MinerDeviceInfo(
            int cpuCores,
            String networkType,
            String networkLabel,
            MinerUiCalculator.HardwareInfo hardware
    ) {
        this.cpuCores = cpuCores;
        this.networkType = networkType;
        this.networkLabel = networkLabel;
        this.hardware = hardware;
    }

    public static MinerDeviceInfo read(Context context) {
        // At least 1, so later per-core maths never sees zero.
        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        Network net = detectNetwork(context);
        MinerUiCalculator.HardwareInfo hw = readHardware(context, net.label);
        return new MinerDeviceInfo(cores, net.type, net.label, hw);
    }

    /**
     * Checks transports in the order Wi-Fi, cellular, ethernet and returns the first match. The
     * label comes from string resources, while the type is a fixed lowercase key. Any other
     * transport, a missing service, null capabilities or an exception all give the unknown pair.
     */
    private static Network detectNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return new Network(context.getString(R.string.miner_network_unknown), "unknown");
            }
            NetworkCapabilities cap = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (cap == null) {
                return new Network(context.getString(R.string.miner_network_unknown), "unknown");
            }
            if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return new Network(context.getString(R.string.miner_network_wifi), "wifi");
            }
            if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return new Network(context.getString(R.string.miner_network_cellular), "cellular");
            }
            if (cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return new Network(context.getString(R.string.miner_network_ethernet), "ethernet");
            }
            return new Network(context.getString(R.string.miner_network_unknown), "unknown");
        } catch (Exception ignored) {
            return new Network(context.getString(R.string.miner_network_unknown), "unknown");
        }
    }

    private static MinerUiCalculator.HardwareInfo readHardware(Context context, String networkLabel) {
        MinerUiCalculator.HardwareInfo hw = new MinerUiCalculator.HardwareInfo();
        // Each Build field is replaced by unknown when null, giving a string of the form hardware
        // / model.
        hw.cpuModel = (Build.HARDWARE == null ? "unknown" : Build.HARDWARE) + " / " + (Build.MODEL == null ? "unknown" : Build.MODEL);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(mi);
            // totalMem bytes are converted to MiB with a floor of 1. For example, 4294967296 bytes
            // gives 4096, so 0 appears only when the activity service is missing.
            hw.memoryMb = (int) Math.max(1, mi.totalMem / (1024 * 1024));
        } else {
            hw.memoryMb = 0;
        }

        // Reuses the localized network label, not the type key.
        hw.networkQuality = networkLabel;

        try {
            // Total size of the data partition in MiB; any failure leaves 0.
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            long totalBytes = stat.getTotalBytes();
            hw.romMb = (int) Math.max(1, totalBytes / (1024 * 1024));
        } catch (Exception ignored) {
            hw.romMb = 0;
        }

        hw.osVersion = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        return hw;
    }

    private static class Network {
        final String label;
        final String type;

        Network(String label, String type) {
            this.label = label;
            this.type = type;
        }
    }
}
