/*
 * Loads mineral assets with a blocking call. On an I/O error, a non-success status, or a null or
 * empty body, it falls back to MockMineralRepository's list. A successful response maps one asset
 * per DTO, keeping name, level and hourly output in server order.
 */
package com.example.myapplication.data;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.MineralDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RemoteMineralRepository implements MineralRepository {
    private final CtbApi api;

    public RemoteMineralRepository(CtbApi api) {
        this.api = api;
    }

    @Override
    public List<MineralAsset> getMinerals() {
        Response<List<MineralDto>> response;
        try {
            response = api.getMinerals().execute();
        } catch (IOException e) {
            return new MockMineralRepository().getMinerals();
        }
        if (!response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
            return new MockMineralRepository().getMinerals();
        }

        List<MineralAsset> out = new ArrayList<>();
        for (MineralDto m : response.body()) {
            // No entries are skipped, so the output has exactly as many items as the response
            // body.
            out.add(new MineralAsset(m.name, m.level, m.hourlyOutput));
        }
        return out;
    }
}
