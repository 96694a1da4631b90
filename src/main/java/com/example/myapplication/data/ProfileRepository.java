package com.example.myapplication.data;

public interface ProfileRepository {
    ProfileSnapshot getProfile();
}
