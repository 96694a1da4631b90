package com.example.myapplication.data.remote;

import java.util.List;

public class MinerInviteDto {
    public String address;
    public String inviteCode;
    public String shareLink;
    public String downloadLink;
    public List<InvitedUserDto> invitedUsers;

    public static class InvitedUserDto {
        public String address;
        public String shortLabel;
    }
}
