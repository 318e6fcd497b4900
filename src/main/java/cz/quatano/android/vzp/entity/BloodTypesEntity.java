/*
 * Eight blood-type flags that state() checks together and getFilterMask() turns into a cached bit
 * mask.
 */
package cz.quatano.android.vzp.entity;

public final class BloodTypesEntity {
    public boolean abm = false;
    public boolean abp = false;
    public boolean am = false;
    public boolean ap = false;
    public boolean bm = false;
    public boolean bp = false;
    public boolean nm = false;
    public boolean np = false;
    /**
     * -1 marks the mask as not yet built; once built it is never recomputed, so flags changed
     * afterwards are not reflected in it.
     */
    public int m_filterMask = -1;

    /**
     * True only when all eight types are flagged.
     */
    public final boolean state() {
        return this.ap & this.am & this.bp & this.bm & this.abp & this.abm & this.np & this.nm;
    }

    // Lazily built mask with one bit set for each blood type that is not flagged
    public final int getFilterMask() {
        if (this.m_filterMask < 0) {
            this.m_filterMask = 0;
            if (!this.ap) {
                // Bits run ap=1, am=2, bp=4, bm=8, abp=16, abm=32, np=64, nm=128; with only am and
                // nm unflagged the mask is 2|128 = 130.
                this.m_filterMask |= 1;
            }
            if (!this.am) {
                this.m_filterMask |= 2;
            }
            if (!this.bp) {
                this.m_filterMask |= 4;
            }
            if (!this.bm) {
                this.m_filterMask |= 8;
            }
            if (!this.abp) {
                this.m_filterMask |= 16;
            }
            if (!this.abm) {
                this.m_filterMask |= 32;
            }
            if (!this.np) {
                this.m_filterMask |= 64;
            }
            if (!this.nm) {
                this.m_filterMask |= 128;
            }
        }
        return this.m_filterMask;
    }
}
