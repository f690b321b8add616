/*
 * Offers a choice between free and premium access and records it in the shared globe singleton's
 * account_type before leaving. The free card and its prompt are hidden when globe's liveButton
 * equals "No", which is its default, leaving premium as the only option. Premium leads to login
 * when local_store holds no email, otherwise straight to MainActivity.
 */
package weldenex.tokensoft.com.weldenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class AccessChooser extends AppCompatActivity {
    CardView premium,free;
    TextView choose_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountchooser);

        premium=findViewById(R.id.premium);
        free=findViewById(R.id.free);
        choose_text=findViewById(R.id.choose_text);
        if(globe.getInstance().liveButton.equalsIgnoreCase("No")){
            choose_text.setVisibility(View.GONE);
            free.setVisibility(View.GONE);
        }
        free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                globe.getInstance().account_type="free";
                Intent intent=new Intent(AccessChooser.this,MainActivity.class);
                startActivity(intent);
                // Finishing removes this chooser from the back stack, so Back from the next screen
                // does not return here.
                finish();

            }
        });
        premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                globe.getInstance().account_type="premium";
                local_store local= new local_store(AccessChooser.this);
                Intent intent=null;
                // A null email means nothing was ever saved under that key, so the user is sent to
                // sign in first.
                if(local.get_item(local.Email)==null){
                    intent=new Intent(AccessChooser.this,login.class);
                }else{
                    intent=new Intent(AccessChooser.this,MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }
}
