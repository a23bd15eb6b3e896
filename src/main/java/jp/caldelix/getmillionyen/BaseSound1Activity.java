/*
 * Selects R.raw.bgm1 as the music BaseActivity plays from onResume for screens extending this.
 */
package jp.caldelix.getmillionyen;

import android.os.Bundle;

public class BaseSound1Activity extends BaseActivity
{
    /**
     * ライフサイクル イベント：作成
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        idBgm = R.raw.bgm1;
    }
}
