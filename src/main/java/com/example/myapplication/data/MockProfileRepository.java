package com.example.myapplication.data;

/**
 * A fixed guest profile, used when the server does not answer.
 */
public class MockProfileRepository implements ProfileRepository {
    @Override
    public ProfileSnapshot getProfile() {
        return new ProfileSnapshot("guest", "basic", 0d);
    }
}
