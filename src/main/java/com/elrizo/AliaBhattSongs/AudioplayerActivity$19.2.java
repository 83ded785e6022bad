package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{
    final AudioplayerActivity this$0;
    
    AudioplayerActivity$19(final AudioplayerActivity this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is closed first.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
