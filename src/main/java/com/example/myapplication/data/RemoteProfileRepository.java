package com.example.myapplication.data;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.ProfileDto;

import java.io.IOException;

import retrofit2.Response;

public class RemoteProfileRepository implements ProfileRepository {
    private final CtbApi api;

    public RemoteProfileRepository(CtbApi api) {
        this.api = api;
    }

    /**
     * Blocking call. A network error, a non-2xx response, or a missing body all return the mock
     * profile instead of an error.
     */
    @Override
    public ProfileSnapshot getProfile() {
        Response<ProfileDto> response;
        try {
            response = api.getProfile().execute();
        } catch (IOException e) {
            return new MockProfileRepository().getProfile();
        }
        if (!response.isSuccessful() || response.body() == null) {
            return new MockProfileRepository().getProfile();
        }

        ProfileDto d = response.body();
        return new ProfileSnapshot(d.userId, d.tier, d.totalAsset);
    }
}
