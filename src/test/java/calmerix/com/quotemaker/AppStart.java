package calmerix.com.quotemaker;


import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the stub server, launches the app
 * through its launcher intent, waits for the feed, prints the texts on screen and saves
 * target/screen.png.
 */
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        RecyclerView posts = main.findViewById(R.id.quote_recyclerView);
        waitFor("the feed", () -> posts.getAdapter() != null && posts.findViewHolderForAdapterPosition(0) != null);
        // Lets the post images arrive
        waitFor("images", () -> ((PostAdapter.ViewHolder) posts.findViewHolderForAdapterPosition(0)).imagePost.getDrawable() != null);
        View screen = main.getWindow().getDecorView();
        System.out.println("On screen: " + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
