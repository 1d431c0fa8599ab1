/*
 * Presents several child vectors as one vector whose index space lays the children end to end.
 * Each child owns a block that starts at its offset and spans its declared maximum index plus one.
 * get, set and add find the owning child by binary search over the offsets and pass down the index
 * minus that offset. forEachComponent goes the other way, adding the offset back through a reused
 * ProcedureWrapper. Children can also be reached by feature space id, through getChild and through
 * a read-only Set view backed by the same id array, and the constructor keeps the caller's arrays
 * by reference rather than copying them.
 */
package at.allaza.vectorization.vectors;

import at.allaza.featureengineering.composite.Composite;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.procedures.VectorProcedure;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Serves as a Vector for index-based access and as a Composite for access to the children by id;
 * both views act on the same child vectors.
 */
public class CompositeVector
extends
    Vector
implements
    Composite< Vector >
{
    /**
     * Iterator for feature space identifiers backed by the enclosing class's instance.
     */
    @SuppressWarnings( "javadoc" )
    private class FeatureSpaceIdIterator
    implements
        Iterator< String >
    {
        /**
         * Position of the next id to return. It starts at 0 and advances by one on each call to
         * next, so each iterator walks the id array once, in array order.
         */
        private int currentIndex = 0;

        @Override
        public boolean hasNext( )
        {
            // Compares against the length of the enclosing vector's id array, so the iterator
            // yields exactly as many ids as that array holds.
            return this.currentIndex < CompositeVector.this.featureSpaceIds.length;
        }

        @Override
        public String next( )
        {
            String id = CompositeVector.this.featureSpaceIds[ this.currentIndex ];
            this.currentIndex++;

            return id;
        }

        @Override
        public void remove( )
        {
            // The view is read-only, so removal through the iterator is refused, as it is for
            // every mutator of the Set below.
            throw new UnsupportedOperationException( );
        }
    }

    /**
     * Wraps a procedure and shifts the component indices of a sub vector by its offset.
     * 
     */
    @SuppressWarnings( "javadoc" )
    static class ProcedureWrapper
    implements
        VectorProcedure
    {
        /**
         * Last result of the wrapped procedure. forEachComponent reads it after each child to
         * decide whether to go on to the next child.
         */
        private boolean         cont = true;
        /**
         * Start of the current child's block in the composite index space. It is added to each
         * local index before the wrapped procedure sees it.
         */
        private int             offset;
        private VectorProcedure procedure;


        @Override
        public boolean processComponent( int index, double value )
        {
            // Stores the result as well as returning it. The child stops its own loop on false,
            // and the stored value lets the composite skip the remaining children. Example: with
            // offset 6, local index 1 reaches the procedure as index 7.
            return this.cont = this.procedure.processComponent( index + this.offset, value );
        }


        /**
         * Updates the internal values according to the parameters.
         * 
         * @param proc
         *        The enclosed procedure.
         * @param offset
         *        The offset of the procedure.
         */
        public void setProcedure( VectorProcedure proc, int offset )
        {
            this.procedure = proc;
            this.offset = offset;
            // Reset to true for each child, so a stop recorded for an earlier child does not carry
            // over to the next one.
            this.cont = true;
        }
    }

    /**
     * Simple implementation of a read-only set.
     */
    private Set< String >       featureSpaceIdSet = new Set< String >( )
                                                  {

                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#add(java.lang.Object)
                                                       */
                                                      @Override
                                                      public boolean add( String e )
                                                      {
                                                          // All mutators of this view throw
                                                          // UnsupportedOperationException, because each id is
                                                          // tied to the child at the same position in the
                                                          // arrays.
                                                          throw new UnsupportedOperationException( );
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#addAll(java.util.Collection)
                                                       */
                                                      @Override
                                                      public boolean addAll( Collection< ? extends String > c )
                                                      {
                                                          throw new UnsupportedOperationException( );
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#clear()
                                                       */
                                                      @Override
                                                      public void clear( )
                                                      {
                                                          throw new UnsupportedOperationException( );
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#contains(java.lang.Object)
                                                       */
                                                      @Override
                                                      public boolean contains( Object o )
                                                      {
                                                          // Anything whose class is not String gives false
                                                          // without scanning. Otherwise the ids are scanned
                                                          // linearly with equals, so a lookup costs time in
                                                          // proportion to the number of children.
                                                          if ( o.getClass( ) != String.class )
                                                              return false;

                                                          for ( int i = 0; i < CompositeVector.this.featureSpaceIds.length; i++ )
                                                          {
                                                              if ( CompositeVector.this.featureSpaceIds[ i ].equals( o ) )
                                                                  return true;
                                                          }

                                                          return false;
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#containsAll(java.util.Collection)
                                                       */
                                                      @Override
                                                      public boolean containsAll( Collection< ? > c )
                                                      {
                                                          // An empty collection gives true. Otherwise the scan
                                                          // stops at the first element that is not in the id
                                                          // array.
                                                          for ( Object e : c )
                                                          {
                                                              if ( !contains( e ) )
                                                                  return false;
                                                          }

                                                          return true;
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#isEmpty()
                                                       */
                                                      @Override
                                                      public boolean isEmpty( )
                                                      {
                                                          // Emptiness and size come from the length of the id
                                                          // array, so an id that occurs twice in the array is
                                                          // counted twice.
                                                          return CompositeVector.this.featureSpaceIds.length == 0;
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#iterator()
                                                       */
                                                      @Override
                                                      public Iterator< String > iterator( )
                                                      {
                                                          // Each call returns a new iterator that starts at
                                                          // the first id.
                                                          return new FeatureSpaceIdIterator( );
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#remove(java.lang.Object)
                                                       */
                                                      @Override
                                                      public boolean remove( Object o )
                                                      {
                                                          throw new UnsupportedOperationException( );
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#removeAll(java.util.Collection)
                                                       */
                                                      @Override
                                                      public boolean removeAll( Collection< ? > c )
                                                      {
                                                          throw new UnsupportedOperationException( );
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#retainAll(java.util.Collection)
                                                       */
                                                      @Override
                                                      public boolean retainAll( Collection< ? > c )
                                                      {
                                                          throw new UnsupportedOperationException( );
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#size()
                                                       */
                                                      @Override
                                                      public int size( )
                                                      {
                                                          return CompositeVector.this.featureSpaceIds.length;
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#toArray()
                                                       */
                                                      @Override
                                                      public Object[] toArray( )
                                                      {
                                                          // Copies the ids into a new Object array, so changes
                                                          // to the result do not reach the vector's ids.
                                                          Object[] result = new Object[ CompositeVector.this.featureSpaceIds.length ];
                                                          System.arraycopy(
                                                              CompositeVector.this.featureSpaceIds,
                                                              0,
                                                              result,
                                                              0,
                                                              CompositeVector.this.featureSpaceIds.length );
                                                          return result;
                                                      }


                                                      /*
                                                       * (non-Javadoc)
                                                       * 
                                                       * @see java.util.Set#toArray(T[])
                                                       */
                                                      @SuppressWarnings( "unchecked" )
                                                      @Override
                                                      public < T > T[] toArray( T[] a )
                                                      {
                                                          // Reuses the caller's array when it has room for
                                                          // every id. Otherwise it uses reflection to create
                                                          // an array of the same component type, sized to the
                                                          // number of ids. Example: a String[0] argument with
                                                          // three ids yields a new String[3].
                                                          T[] result = ( a.length >= CompositeVector.this.featureSpaceIds.length ) ? a
                                                              : ( T[] ) Array
                                                                  .newInstance(
                                                                      a.getClass( ).getComponentType( ),
                                                                      CompositeVector.this.featureSpaceIds.length );
                                                          System.arraycopy(
                                                              CompositeVector.this.featureSpaceIds,
                                                              0,
                                                              result,
                                                              0,
                                                              CompositeVector.this.featureSpaceIds.length );
                                                          return result;
                                                      }
                                                  };

    /**
     * The offsets of the containing vectors. Each element is the offset of the corresponding vector.
     */
    private int[]               offsets;

    /**
     * The maximum index of each vector. Each element is the maximum index of the corresponding vector.
     */
    private int[]               dimensions;

    /**
     * The feature space identifiers for the {@link Vector} in {@code vectors}.
     */
    private String[]            featureSpaceIds;

    /**
     * Reference to the containing vectors. Note that this array can not change.
     */
    private Vector[]            originalVectors;

    /**
     * Reference to the containing vectors. The elements in this array can change.
     */
    private Vector[]            vectors;


    /**
     * Creates a new {@link CompositeVector}.
     * 
     * @param featureSpaceIds
     *        The feature space identifiers. These are the keys to get the corresponding {@link Vector}s.
     * @param vectors
     *        The containing vectors.
     * @param maximumIndices
     *        The maximum indices of each vector.
     * @throws IllegalArgumentException
     *         if {@code featureSpaceIds}, {@code vectors} or {@code dimensions} are {@code null} or if their length are not equal.
     */
    public CompositeVector( String[] featureSpaceIds, Vector[] vectors, int[] maximumIndices )
    {
        // All checks run before any field is set. The three arrays must be non-null and of equal
        // length, one entry per child.
        if ( featureSpaceIds == null )
            throw new IllegalArgumentException( "Feature space IDs must not be null" );
        if ( vectors == null )
            throw new IllegalArgumentException( "subVectors must not be null" );
        if ( maximumIndices == null )
            throw new IllegalArgumentException( "maximumIndices must not be null" );
        if ( featureSpaceIds.length != vectors.length )
            throw new IllegalArgumentException( "#featurespace ids != #vector" );
        if ( vectors.length != maximumIndices.length )
            throw new IllegalArgumentException( "#vectors != #maximum indices" );

        // The arrays are stored as given, not copied. vectors and originalVectors start out as the
        // same array.
        this.featureSpaceIds = featureSpaceIds;
        this.originalVectors = vectors;
        this.vectors = vectors;
        // The maximum indices are kept so that copy can hand them to the new instance, which
        // derives its offsets from them again.
        this.dimensions = maximumIndices;

        this.offsets = new int[ maximumIndices.length ];
        // Each offset is the running sum of the earlier sizes (maximum index + 1): maxima {5, 3, 4}
        // give offsets {0, 6, 10}. The first offset stays 0.
        for ( int i = 1; i < maximumIndices.length; i++ )
        {
            this.offsets[ i ] = this.offsets[ i - 1 ] + maximumIndices[ i - 1 ] + 1;
        }
    }


    /**
     * @see Vector#add(int, double)
     */
    @Override
    public void add( int index, double value )
    {
        // An exact hit means the index is the first slot of a child's block, which is local index
        // 0 of that child.
        int vectorIndex = Arrays.binarySearch( this.offsets, index );
        if ( vectorIndex >= 0 )
        {
            this.vectors[ vectorIndex ].add( index - this.offsets[ vectorIndex ], value );
        }
        else
        {
            // binarySearch returns -(insertion point) - 1, so -r - 2 is the last offset below
            // index. With offsets {0, 6, 10}, index 7 gives r = -3 and child 1 at local index 1.
            // Indices past the last offset go to the last child.
            vectorIndex = Math.min( this.vectors.length - 1, -vectorIndex - 2 );
            this.vectors[ vectorIndex ].add( index - this.offsets[ vectorIndex ], value );
        }
    }


    /**
     * @see Vector#copy()
     */
    @Override
    public Vector copy( )
    {
        // Each child is copied through its own copy method. The id array and the maximum-index
        // array are passed by reference, so the copy shares them with this vector, while its
        // offsets are computed afresh from the same maxima.
        Vector[] copies = new Vector[ this.originalVectors.length ];
        for ( int i = 0; i < copies.length; i++ )
        {
            copies[ i ] = this.originalVectors[ i ].copy( );
        }

        return new CompositeVector( this.featureSpaceIds, copies, this.dimensions );
    }


    /**
     * @see Vector#forEachComponent(VectorProcedure)
     */
    @Override
    public < P extends VectorProcedure > P forEachComponent( P procedure )
    {
        // One wrapper serves all children; setProcedure rebinds it to the caller's procedure and
        // the next child's offset.
        ProcedureWrapper wrapper = new ProcedureWrapper( );
        for ( int i = 0; i < this.vectors.length; i++ )
        {
            wrapper.setProcedure( procedure, this.offsets[ i ] );
            this.vectors[ i ].forEachComponent( wrapper );
            // Stops before the next child once the procedure has returned false; in both exits the
            // caller gets its own procedure back.
            if ( !wrapper.cont ) return procedure;
        }

        return procedure;
    }


    /**
     * @see Vector#get(int)
     */
    @Override
    public double get( int index )
    {
        // Routes the index the same way as add. Example with offsets {0, 6, 10}: index 10 is an
        // exact hit on child 2, local index 0, and index 15 gives -4 from the search, which is
        // child 2, local index 5. A negative index gives child position -1 and an
        // ArrayIndexOutOfBoundsException.
        int vectorIndex = Arrays.binarySearch( this.offsets, index );

        if ( vectorIndex >= 0 ) return this.vectors[ vectorIndex ].get( index - this.offsets[ vectorIndex ] );
        else
        {
            vectorIndex = Math.min( this.vectors.length - 1, -vectorIndex - 2 );
            return this.vectors[ vectorIndex ].get( index - this.offsets[ vectorIndex ] );
        }
    }


    /**
     * Implements {@link Composite#getChild(String)}.
     */
    @Override
    public Vector getChild( String featureSpaceId )
    {
        // Linear search over the ids. With a duplicate id the first match wins. An unknown or null
        // id leaves i equal to the array length.
        int i;
        for ( i = 0; i < this.featureSpaceIds.length; i++ )
        {
            if ( this.featureSpaceIds[ i ].equals( featureSpaceId ) )
                break;
        }

        // A missing id gives null rather than an exception.
        return i < this.featureSpaceIds.length ? this.originalVectors[ i ] : null;
    }


    /**
     * Implements {@link Composite#getChildren()}.
     */
    @Override
    public Vector[] getChildren( )
    {
        // Returns the stored array itself, not a copy. Its order matches the ids and the offsets.
        return this.originalVectors;
    }


    /**
     * @see Vector#getComponentCount()
     */
    @Override
    public int getComponentCount( )
    {
        // The sum of the children's own counts; an empty child adds 0.
        int count = 0;
        for ( Vector v : this.vectors )
        {
            count += v.getComponentCount( );
        }

        return count;
    }


    /**
     * Implements {@link Composite#getFeatureSpaceIds()}.
     */
    @Override
    public Set< String > getFeatureSpaceIds( )
    {
        // Always returns the same view object, which is backed by the id array.
        return this.featureSpaceIdSet;
    }


    /**
     * @see Vector#getHighestIndex()
     */
    @Override
    public int getHighestIndex( )
    {
        // Searches from the last child backward, because later children hold higher composite
        // indices. The first non-empty child found gives its offset plus its own highest index.
        // Example with offsets {0, 6, 10}: if child 2 is empty and child 1 has highest index 2,
        // the result is 8.
        for ( int i = this.vectors.length - 1; i >= 0; i-- )
        {
            int index = this.vectors[ i ].getHighestIndex( );
            if ( index != -1 )
                return this.offsets[ i ] + index;
        }
        // Every child is empty.
        return -1;
    }


    /**
     * @see Vector#set(int, double)
     */
    @Override
    public void set( int index, double value )
    {
        // Finds the child the same way as get and add; the difference is that set replaces the
        // value while add accumulates it.
        int vectorIndex = Arrays.binarySearch( this.offsets, index );
        if ( vectorIndex >= 0 )
        {
            this.vectors[ vectorIndex ].set( index - this.offsets[ vectorIndex ], value );
        }
        else
        {
            vectorIndex = Math.min( this.vectors.length - 1, -vectorIndex - 2 );
            this.vectors[ vectorIndex ].set( index - this.offsets[ vectorIndex ], value );
        }
    }


    /**
     * Calls {@link Vector#clear()} for all encapsulated vectors.
     */
    @Override
    public void clear( )
    {
        // Clears each child in place. The offsets, ids and children stay, so the composite keeps
        // its layout.
        for ( Vector vector : this.vectors )
        {
            vector.clear( );
        }
    }
}
