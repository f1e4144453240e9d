/*
 * Drains the generator's pendingPaths in insertion order, generating each head path before
 * removing it, so a queued path stays counted until done; exceptions from either step are ignored.
 * It reports running first and idle last, letting setState restart late work.
 */
package app.image.loader;

public class ThumbnailRunnable implements Runnable {
    public final ThumbnailGenerator generator;

    public ThumbnailRunnable(ThumbnailGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void run() {
        ThumbnailGenerator.setState(generator, 1);

        while (ThumbnailGenerator.getPendingPaths(generator).size() > 0) {
           String path = (String)ThumbnailGenerator.getPendingPaths(generator).firstElement(); 
            try {
                generator.generateThumbnail(path);
            } catch (RuntimeException e) {
            }

            try {
                ThumbnailGenerator.getPendingPaths(generator).remove(0);
            } catch (Exception e) {
            }
        }
        ThumbnailGenerator.setState(generator, 0);
    }
}
