/*
 * Calls the shared Mapper.delegate repeatedly and checks each result's range, then sends it
 * through Java serialization and checks that the copy still answers.
 */
package numeric;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The process-wide mapper and its delegate. */
public class MapperTest {
    @Test
    public void theDelegateForwardsToTheSharedInstanceAndSerializesWithoutState() throws Exception {
        for (int i = 0; i < 50; i++) {
            // With an argument of 2 every result must lie from 0 to 3, so fifty calls test the
            // range rather than a single value.
            int bits = Mapper.delegate.apply(2);
            assertTrue(bits >= 0 && bits < 4);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(Mapper.delegate);
        Mapper copy = (Mapper) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The copy read back from the stream must still work on its own; with 1 the result may
        // only be 0 or 1.
        int bits = copy.apply(1);
        assertTrue(bits == 0 || bits == 1);
    }
}
