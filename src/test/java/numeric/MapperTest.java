package numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import provider.InstanceHolder;

/** Job 22: the process-wide mapper and its delegate. */
public class MapperTest {
    @Test
    public void theDefaultMapperGivesVaryingValuesAndBoundedBits() {
        Mapper mapper = Mapper.getInstance();
        assertNotNull(mapper);
        Set<Integer> values = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            values.add(mapper.value());
            int bits = mapper.apply(3);
            assertTrue(bits >= 0 && bits < 8);
        }
        assertTrue(values.size() > 1);
        assertEquals(0, mapper.apply(0));
        assertTrue(InstanceHolder.implementation.defaultMapper() != mapper);
    }

    @Test
    public void theDelegateForwardsToTheSharedInstanceAndSerializesWithoutState() throws Exception {
        for (int i = 0; i < 50; i++) {
            int bits = Mapper.delegate.apply(2);
            assertTrue(bits >= 0 && bits < 4);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(Mapper.delegate);
        Mapper copy = (Mapper) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        int bits = copy.apply(1);
        assertTrue(bits == 0 || bits == 1);
    }
}
