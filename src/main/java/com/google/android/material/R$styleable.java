package com.google.android.material;

/**
 * Holds only static data: small int constants ranging from 0 to 64, and int arrays of large
 * positive ids, all fixed when the class is initialized. The class is final and its only
 * constructor is private, so nothing can subclass or instantiate it, and readers reach every field
 * through the class name. Java field names are case-sensitive, so A (an int holding 5) and a (an
 * array of eight ids) are two separate fields that merely share a letter.
 */
public final class R$styleable {
    /**
     * Each int here is a static final field with a constant initializer, which makes it a
     * compile-time constant: the Java compiler copies its value into every class that reads it.
     * Editing a value here therefore does not reach already-compiled readers until they are
     * rebuilt. The int arrays further down are not compile-time constants, so their contents are
     * read from this class at run time.
     */
    public static final int A = 5;
    public static final int A0 = 25;
    public static final int A2 = 3;
    public static final int A3 = 1;
    public static final int A4 = 1;
    public static final int A5 = 5;
    public static final int A6 = 59;
    public static final int B = 6;
    public static final int B0 = 26;
    public static final int B1 = 0;
    public static final int B2 = 4;
    public static final int B4 = 2;
    public static final int B5 = 6;
    public static final int B6 = 60;
    public static final int C = 7;
    public static final int C0 = 27;
    public static final int C1 = 1;
    public static final int C2 = 5;
    public static final int C3 = 0;
    public static final int C4 = 3;
    public static final int C5 = 7;
    public static final int C6 = 61;
    public static final int D = 8;
    public static final int D0 = 28;
    public static final int D2 = 6;
    public static final int D3 = 1;
    public static final int D4 = 4;
    public static final int D5 = 8;
    public static final int D6 = 62;
    public static final int E = 9;
    public static final int E0 = 29;
    public static final int E1 = 0;
    public static final int E2 = 7;
    public static final int E4 = 5;
    public static final int E5 = 9;
    public static final int E6 = 63;
    public static final int F = 10;
    public static final int F0 = 30;
    public static final int F1 = 2;
    public static final int F2 = 8;
    public static final int F3 = 0;
    public static final int F4 = 6;
    public static final int F5 = 10;
    public static final int F6 = 64;
    public static final int G0 = 31;
    public static final int G1 = 3;
    public static final int G2 = 9;
    public static final int G3 = 1;
    public static final int G4 = 7;
    public static final int G5 = 11;
    /**
     * Values repeat freely among the ints: H, K4, R0, b, k and several others are all 0, and A, M,
     * A5 and g are all 5. No expression links one int to another, so a shared value does not tie
     * two fields together, and changing one leaves the others as they are.
     */
    public static final int H = 0;
    public static final int H0 = 32;
    public static final int H1 = 4;
    public static final int H2 = 10;
    public static final int H4 = 8;
    public static final int H5 = 12;
    public static final int H6 = 0;
    public static final int I = 1;
    public static final int I0 = 33;
    public static final int I1 = 5;
    public static final int I2 = 11;
    public static final int I3 = 0;
    public static final int I4 = 9;
    public static final int I5 = 13;
    public static final int I6 = 1;
    public static final int J = 2;
    public static final int J0 = 34;
    public static final int J2 = 12;
    public static final int J3 = 1;
    public static final int J5 = 14;
    public static final int J6 = 2;
    public static final int K = 3;
    public static final int K0 = 35;
    public static final int K1 = 0;
    public static final int K2 = 13;
    public static final int K3 = 2;
    public static final int K4 = 0;
    public static final int K5 = 15;
    public static final int L = 4;
    public static final int L0 = 36;
    public static final int L1 = 1;
    public static final int L2 = 14;
    public static final int L4 = 1;
    public static final int L5 = 16;
    public static final int L6 = 0;
    public static final int M = 5;
    public static final int M0 = 37;
    public static final int M2 = 15;
    public static final int M3 = 0;
    public static final int M4 = 2;
    public static final int M5 = 17;
    public static final int M6 = 1;
    public static final int N = 6;
    public static final int N0 = 39;
    public static final int N1 = 0;
    public static final int N2 = 16;
    public static final int N3 = 1;
    public static final int N4 = 3;
    public static final int N5 = 18;
    public static final int N6 = 2;
    public static final int O = 7;
    public static final int O0 = 40;
    public static final int O1 = 1;
    public static final int O2 = 19;
    public static final int O3 = 2;
    public static final int O4 = 4;
    public static final int O5 = 19;
    public static final int O6 = 3;
    public static final int P = 8;
    public static final int P0 = 41;
    public static final int P1 = 2;
    public static final int P2 = 20;
    public static final int P4 = 5;
    public static final int P5 = 20;
    public static final int P6 = 4;
    public static final int Q = 9;
    public static final int Q1 = 3;
    public static final int Q3 = 0;
    public static final int Q4 = 6;
    public static final int Q5 = 21;
    public static final int Q6 = 5;
    public static final int R = 10;
    /**
     * Apart from repeats, the values form runs that mostly climb by one across consecutive
     * letters. For example, A0 through P0 rise from 25 to 41 (N0 follows M0's 37 with 39), and
     * lowercase a6 through x6 run from 31 to 54. Other runs restart at 0, as R0 does here after
     * Q-suffixed fields in the twenties.
     */
    public static final int R0 = 0;
    public static final int R1 = 4;
    public static final int R2 = 0;
    public static final int R3 = 1;
    public static final int R4 = 9;
    public static final int R5 = 22;
    public static final int R6 = 6;
    public static final int S = 11;
    public static final int S0 = 1;
    public static final int S1 = 5;
    public static final int S2 = 1;
    public static final int S4 = 10;
    public static final int S5 = 23;
    public static final int T = 12;
    public static final int T0 = 2;
    public static final int T1 = 6;
    public static final int T2 = 2;
    public static final int T3 = 0;
    public static final int T5 = 24;
    public static final int U = 13;
    public static final int U0 = 3;
    public static final int U1 = 7;
    public static final int U3 = 1;
    public static final int U4 = 0;
    public static final int U5 = 25;
    public static final int V = 14;
    public static final int V0 = 4;
    public static final int V1 = 8;
    public static final int V2 = 1;
    public static final int V3 = 2;
    public static final int V4 = 1;
    public static final int V5 = 26;
    public static final int W = 15;
    public static final int W0 = 5;
    public static final int W1 = 9;
    public static final int W2 = 2;
    public static final int W4 = 2;
    public static final int W5 = 27;
    public static final int X = 16;
    public static final int X0 = 6;
    public static final int X1 = 10;
    public static final int X2 = 3;
    public static final int X3 = 0;
    public static final int X4 = 3;
    public static final int X5 = 28;
    public static final int Y1 = 11;
    public static final int Y2 = 4;
    public static final int Y3 = 1;
    public static final int Y4 = 4;
    public static final int Y5 = 29;
    public static final int Z = 3;
    public static final int Z0 = 0;
    public static final int Z1 = 12;
    public static final int Z2 = 6;
    public static final int Z3 = 2;
    public static final int Z4 = 5;
    public static final int Z5 = 30;
    public static final int a1 = 1;
    public static final int a2 = 15;
    public static final int a3 = 7;
    public static final int a4 = 3;
    public static final int a5 = 6;
    public static final int a6 = 31;
    public static final int b = 0;
    public static final int b0 = 0;
    public static final int b2 = 16;
    public static final int b3 = 8;
    public static final int b4 = 4;
    public static final int b5 = 7;
    public static final int b6 = 32;
    public static final int c = 1;
    public static final int c0 = 1;
    public static final int c1 = 0;
    public static final int c3 = 9;
    public static final int c4 = 5;
    public static final int c6 = 33;
    public static final int d = 2;
    public static final int d0 = 2;
    public static final int d1 = 1;
    public static final int d2 = 0;
    public static final int d4 = 6;
    public static final int d5 = 0;
    public static final int d6 = 34;
    public static final int e = 3;
    public static final int e0 = 3;
    public static final int e1 = 2;
    public static final int e3 = 0;
    public static final int e4 = 7;
    public static final int e6 = 35;
    public static final int f = 4;
    public static final int f0 = 4;
    public static final int f2 = 0;
    public static final int f3 = 1;
    public static final int f4 = 8;
    public static final int f5 = 0;
    public static final int f6 = 36;
    public static final int g = 5;
    public static final int g0 = 5;
    public static final int g1 = 0;
    public static final int g2 = 1;
    public static final int g3 = 2;
    public static final int g4 = 9;
    public static final int g5 = 1;
    public static final int g6 = 37;
    public static final int h = 6;
    public static final int h0 = 6;
    public static final int h1 = 1;
    public static final int h3 = 3;
    public static final int h4 = 10;
    public static final int h5 = 2;
    public static final int h6 = 38;
    public static final int i = 7;
    public static final int i0 = 7;
    public static final int i1 = 2;
    public static final int i2 = 0;
    public static final int i3 = 4;
    public static final int i4 = 11;
    public static final int i5 = 3;
    public static final int i6 = 39;
    public static final int j0 = 8;
    public static final int j1 = 3;
    public static final int j2 = 1;
    public static final int j3 = 5;
    public static final int j4 = 12;
    public static final int j5 = 4;
    public static final int j6 = 40;
    public static final int k = 0;
    public static final int k0 = 9;
    public static final int k1 = 4;
    public static final int k2 = 2;
    public static final int k3 = 6;
    public static final int k4 = 13;
    public static final int k5 = 5;
    public static final int k6 = 41;
    public static final int l = 1;
    public static final int l0 = 10;
    public static final int l1 = 5;
    public static final int l3 = 7;
    public static final int l4 = 14;
    public static final int l5 = 6;
    public static final int l6 = 42;
    public static final int m0 = 11;
    public static final int m1 = 6;
    public static final int m2 = 0;
    public static final int m3 = 8;
    public static final int m4 = 15;
    public static final int m5 = 7;
    public static final int m6 = 43;
    public static final int n = 0;
    public static final int n0 = 12;
    public static final int n1 = 7;
    public static final int n2 = 1;
    public static final int n3 = 9;
    public static final int n4 = 16;
    public static final int n5 = 8;
    public static final int n6 = 44;
    public static final int o = 1;
    public static final int o0 = 13;
    public static final int o1 = 8;
    public static final int o2 = 2;
    public static final int o4 = 17;
    public static final int o5 = 9;
    public static final int o6 = 45;
    public static final int p = 2;
    public static final int p0 = 14;
    public static final int p1 = 9;
    public static final int p3 = 0;
    public static final int p4 = 18;
    public static final int p5 = 10;
    public static final int p6 = 46;
    public static final int q = 3;
    public static final int q0 = 15;
    public static final int q1 = 10;
    public static final int q2 = 0;
    public static final int q3 = 1;
    public static final int q4 = 19;
    public static final int q5 = 12;
    public static final int q6 = 47;
    public static final int r = 4;
    public static final int r0 = 16;
    public static final int r1 = 11;
    public static final int r2 = 1;
    public static final int r3 = 2;
    public static final int r4 = 20;
    public static final int r5 = 14;
    public static final int r6 = 48;
    public static final int s = 5;
    public static final int s0 = 17;
    public static final int s1 = 12;
    public static final int s2 = 2;
    public static final int s3 = 3;
    public static final int s6 = 49;
    public static final int t = 6;
    public static final int t0 = 18;
    public static final int t1 = 13;
    public static final int t2 = 3;
    public static final int t3 = 4;
    public static final int t4 = 0;
    public static final int t5 = 0;
    public static final int t6 = 50;
    public static final int u0 = 19;
    public static final int u1 = 14;
    public static final int u3 = 5;
    public static final int u6 = 51;
    public static final int v = 0;
    public static final int v0 = 20;
    public static final int v1 = 15;
    public static final int v2 = 0;
    public static final int v3 = 6;
    public static final int v4 = 0;
    public static final int v5 = 0;
    public static final int v6 = 52;
    public static final int w = 1;
    public static final int w0 = 21;
    public static final int w1 = 16;
    public static final int w3 = 10;
    public static final int w5 = 1;
    public static final int w6 = 53;
    public static final int x = 2;
    public static final int x0 = 22;
    public static final int x1 = 17;
    public static final int x2 = 0;
    public static final int x3 = 11;
    public static final int x4 = 0;
    public static final int x5 = 2;
    public static final int x6 = 54;
    public static final int y = 3;
    public static final int y0 = 23;
    public static final int y1 = 18;
    public static final int y2 = 1;
    public static final int y5 = 3;
    public static final int y6 = 57;
    public static final int z = 4;
    public static final int z0 = 24;
    public static final int z1 = 19;
    public static final int z2 = 2;
    public static final int z3 = 0;
    public static final int z4 = 0;
    public static final int z5 = 4;
    /**
     * z6 at 58 is followed by A6 through F6 at 59 to 64, so 64 is the largest int value anywhere
     * in this class.
     */
    public static final int z6 = 58;
    /**
     * Checked entry by entry, every array below lists its ids in strictly ascending order with no
     * repeats within an array, and ids under twenty million always come before those above two
     * billion. A new id inserted in its sorted place pushes every later entry up one position, so
     * any value read as a position past that point would then refer to a different id. An array of
     * n entries has positions 0 to n-1; for a, with eight entries, position 7 yields 2130969372
     * and position 8 lies outside it.
     */
    public static final int[] a = {16842964, 16843919, 16844096, 2130968883, 2130968904, 2130969106, 2130969107, 2130969372};
    public static final int[] j = {2130969104, 2130969105};
    public static final int[] m = {2130968642, 2130968652, 2130968654, 2130968985, 2130969178, 2130969230, 2130969517};
    public static final int[] u = {2130968650, 2130968883, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968978, 2130969241, 2130969243, 2130969244};
    /**
     * Many ids recur across arrays at different positions, so a position is meaningful only for
     * the array it was taken from. For example, 2130969329 sits at position 16 in G (after two
     * small ids, nine ids from 2130968650 to 2130968672, one at 2130968965 and four from
     * 2130969241) but at position 0 in E3.
     */
    public static final int[] G = {16843039, 16843840, 2130968650, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968670, 2130968671, 2130968672, 2130968965, 2130969241, 2130969243, 2130969244, 2130969247, 2130969329, 2130969332};
    public static final int[] Y = {16843071, 16843072, 2130968705, 2130968706, 2130968707, 2130968709, 2130968710, 2130968711, 2130968804, 2130968805, 2130968807, 2130968808, 2130968810};
    /**
     * a0 has 42 entries: seven small ids followed by thirty-five large ones, so its positions run
     * from 0 to 41. It is the second-longest array, after u5.
     */
    public static final int[] a0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968717, 2130968718, 2130968721, 2130968722, 2130968724, 2130968725, 2130968726, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968739, 2130968740, 2130968741, 2130968743, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968895, 2130968976, 2130968988, 2130968992, 2130969300, 2130969329, 2130969332, 2130969339, 2130969448, 2130969452};
    public static final int[] Q0 = {2130968716, 2130968735, 2130968736, 2130968737, 2130969327, 2130969345, 2130969346};
    public static final int[] Y0 = {2130968748, 2130968751};
    public static final int[] b1 = {2130968749, 2130969170, 2130969328};
    public static final int[] f1 = {2130968763, 2130968764, 2130968811, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968915, 2130968961, 2130969181, 2130969318, 2130969320, 2130969373, 2130969473, 2130969475, 2130969476, 2130969486};
    public static final int[] A1 = {2130969048, 2130969049};
    public static final int[] D1 = {2130968762, 2130968883, 2130968913, 2130968976, 2130969339, 2130969343};
    public static final int[] J1 = {2130968662, 2130968663};
    public static final int[] M1 = {16842766, 2130968650, 2130968651, 2130968673, 2130968883, 2130968895, 2130968921, 2130968922, 2130968976, 2130968986, 2130969180, 2130969276, 2130969300, 2130969329, 2130969332, 2130969339, 2130969514};
    /**
     * c2 holds a single id, so 0 is its only valid position. That same id is also J1's first
     * entry, which shows that arrays can share ids while remaining separate objects.
     */
    public static final int[] c2 = {2130968662};
    public static final int[] e2 = {2130969027, 2130969110};
    public static final int[] h2 = {16843017, 16843264, 2130968962};
    public static final int[] l2 = {2130969241, 2130969243, 2130969244, 2130969247};
    public static final int[] p2 = {2130968643, 2130968644, 2130968645, 2130968646};
    public static final int[] u2 = {16843296};
    public static final int[] w2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968650, 2130968651, 2130968821, 2130968883, 2130968987, 2130968989, 2130968990, 2130968991, 2130968993, 2130968994, 2130969300, 2130969329, 2130969332, 2130969374, 2130969375};
    public static final int[] Q2 = {2130968715, 2130969327, 2130969346};
    public static final int[] U2 = {16843277, 2130968845, 2130968846, 2130968847, 2130968848, 2130969229, 2130969283, 2130969537, 2130969538, 2130969539};
    public static final int[] d3 = {16843191, 16843192, 16843193, 16843194, 2130969011, 2130969020, 2130969021, 2130969028, 2130969029, 2130969033};
    public static final int[] o3 = {16843237, 2130968708, 2130968717, 2130968719, 2130968720, 2130968721, 2130969300, 2130969329, 2130969332, 2130969368, 2130969374, 2130969375};
    /**
     * y3 and B3 contain the same two ids in the same order but are two distinct array objects.
     * Comparing them with == gives false while java.util.Arrays.equals gives true, and writing
     * into one leaves the other unchanged.
     */
    public static final int[] y3 = {2130968703, 2130969515};
    public static final int[] B3 = {2130968703, 2130969515};
    /**
     * E3 holds the pair 2130969329 and 2130969332 at positions 0 and 1. The same pair occurs at
     * later positions in G, a0, M1, w2, o3, W3, J4 and u5, for example at 16 and 17 in G.
     */
    public static final int[] E3 = {2130969329, 2130969332};
    public static final int[] H3 = {16843958, 16844159, 2130969109};
    public static final int[] L3 = {16842804, 16844159, 2130969109};
    public static final int[] P3 = {2130968750, 2130969035};
    public static final int[] S3 = {2130969223, 2130969379, 2130969474};
    public static final int[] W3 = {16842964, 16842973, 16843039, 2130968883, 2130968969, 2130969010, 2130969012, 2130969014, 2130969015, 2130969016, 2130969017, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969030, 2130969033, 2130969186, 2130969329, 2130969332};
    /**
     * s4's only id, 2130969170, also sits at position 1 of b1. Reading position 0 of s4 and
     * position 1 of b1 therefore gives the same value.
     */
    public static final int[] s4 = {2130969170};
    public static final int[] u4 = {2130969007};
    public static final int[] w4 = {2130968669};
    public static final int[] y4 = {2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826};
    public static final int[] J4 = {2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130969329, 2130969332, 2130969374, 2130969375};
    public static final int[] T4 = {16843039, 2130968610, 2130968626, 2130968647, 2130968650, 2130968651, 2130968883, 2130969176};
    /**
     * c5 contains only 2130969515, the same value found at position 1 of both y3 and B3. Its only
     * valid position is 0.
     */
    public static final int[] c5 = {2130969515};
    /**
     * e5 holds sixteen ids, twelve small ones followed by four large ones, so its positions run
     * from 0 to 15.
     */
    public static final int[] e5 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968950, 2130968959, 2130969423, 2130969451};
    public static final int[] s5 = {2130969449};
    /**
     * u5 is the longest array, with 65 entries and positions 0 to 64. Since 64 is also the largest
     * int value in this class, every int here names a valid position in u5, although many of those
     * values exceed the length of the shorter arrays.
     */
    public static final int[] u5 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968905, 2130968971, 2130968972, 2130968973, 2130968974, 2130968979, 2130968980, 2130968981, 2130968982, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969264, 2130969265, 2130969266, 2130969272, 2130969273, 2130969274, 2130969329, 2130969332, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969383, 2130969384, 2130969385};
    public static final int[] G6 = {16842804, 2130968893, 2130968894};
    /**
     * K6 has seven entries, so its positions are 0 to 6, and its last entry is its only large id.
     * That id, 2130968650, also appears at position 0 of u, 1 of M1, 2 of G, 4 of T4 and 6 of w2.
     */
    public static final int[] K6 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968650};

    /**
     * An empty private constructor prevents any use of new outside this class, so the class is
     * used only for its static fields.
     */
    private R$styleable() {
    }
}
