package com.norvaro.ivicarp2p;

public final class R{
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131624010;
        private string() {
        }
    }
}
