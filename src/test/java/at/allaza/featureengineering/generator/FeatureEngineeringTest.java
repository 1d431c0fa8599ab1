/*
 * Runs feature processors over a three-instance set, sequentially through a
 * CompositeFeatureProcessor and in parallel with three workers. It also checks that an exception
 * thrown by a processor comes out of the parallel run unchanged. A ConcurrentLinkedQueue collects
 * the results because the parallel run may add to it from several threads.
 */
package at.allaza.featureengineering.generator;

import static at.allaza.featureengineering.DefaultInstanceSetTest.stringSet;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.featureengineering.DefaultInstanceSet;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.junit.jupiter.api.Test;

class FeatureEngineeringTest {

	@Test
	void processesSequentialAndParallel() throws Exception {
		DefaultInstanceSet<String> set = stringSet("a", "b", "c");
		Queue<String> seen = new ConcurrentLinkedQueue<String>();
		FeatureProcessor<String> collect = instance -> seen.add(instance.getData());
		// The transformer's sink receives id plus the transformed length; the null returned for vb
		// yields no entry, giving a2 and c2 but no b2.
		FeatureProcessor<String> lengthsButB = new InstanceTransformer<String, Integer>(i -> seen.add(i.getId() + i.getData())) {
			protected Integer transform(String source) {
				return source.equals("vb") ? null : source.length();
			}
		};
		FeatureEngineering.processSequential(set.iterator(), new CompositeFeatureProcessor<String>(List.of(collect, lengthsButB)));
		assertEquals(Set.of("va", "vb", "vc", "a2", "c2"), new HashSet<String>(seen));
		// Five entries: three from collect and two from the transformer.
		assertEquals(5, seen.size());

		seen.clear();
		FeatureEngineering.processParallel(3, set.iterator(), collect);
		assertEquals(Set.of("va", "vb", "vc"), new HashSet<String>(seen));
		assertEquals(3, seen.size());
	}

	@Test
	void parallelRethrowsProcessorFailure() throws Exception {
		FeatureExtractionException failure = new FeatureExtractionException("failed", null);
		// assertSame checks that the very exception thrown by the processor is rethrown, not
		// wrapped in another one.
		assertSame(failure, assertThrows(FeatureExtractionException.class,
				() -> FeatureEngineering.processParallel(2, stringSet("a", "b").iterator(), instance -> {
					throw failure;
				})));
	}
}
