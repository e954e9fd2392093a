// Alpha-beta move search over legal moves with a material and centre evaluation.
package com.dalnevik.henrik.boardgames.Chess.engine;

/**
 * Negamax with alpha-beta pruning, captures searched first (most valuable victim first), and at
 * the leaves a capture-only quiescence search of limited depth. A mate scores MATE less the
 * plies it takes, so shorter mates are preferred. There is no randomness.
 */
public final class MoveSearcher {
    /**
     * A side with no legal move while in check scores -MATE + ply, so being mated at ply 3 gives
     * -999997 and the mating side sees +999997; a shorter mate scores higher.
     */
    private static final int MATE = 1_000_000;
    /**
     * One above MATE, so the widest window (-INFINITY, INFINITY) holds every score, mates
     * included.
     */
    private static final int INFINITY = MATE + 1;
    /** Material by type: king, queen, rook, knight, bishop, pawn. */
    private static final int[] VALUE = {0, 900, 500, 320, 330, 100};

    /**
     * Side to move at the root only; deeper plies alternate through 1 - side.
     */
    private final int colour;
    private final int quiescenceDepth;

    /**
     * @param colour          the side the searcher plays and moves first: 1 white, 0 black
     * @param quiescenceDepth how many plies of captures are still searched beyond the depth
     */
    public MoveSearcher(int colour, int quiescenceDepth) {
        this.colour = colour;
        this.quiescenceDepth = quiescenceDepth;
    }

    /**
     * The best move for the searcher's colour, which is to move on board, searched depth (at least 1)
     * plies deep; null if it has no legal move.
     */
    public CandidateMove findBestMove(Board board, int depth) {
        // Holds whatever board.generate writes, up to 256 moves.
        int[] moves = new int[256];
        int n = ordered(board, colour, moves, false);
        // best stays -1 until a move is played, so the first legal move is always taken whatever
        // it scores.
        int best = -1, alpha = -INFINITY;
        for (int i = 0; i < n; i++) {
            // A move that make rejects is skipped and not undone.
            if (!board.make(moves[i])) continue;
            // Negamax: the reply is searched from the opponent's view and negated. A depth of 0 or
            // less counts as 1, so the child starts at depth 0 and goes straight to quiescence.
            // Passing -alpha bounds the reply, so lines worse than the best so far are cut early.
            int score = -search(board, 1 - colour, Math.max(depth, 1) - 1, -INFINITY, -alpha, 1);
            board.undo(moves[i]);
            // Strict > keeps the first of equally scored moves, so ties follow the capture-first
            // order and the same board always gives the same move.
            if (best < 0 || score > alpha) {
                alpha = score;
                best = moves[i];
            }
        }
        if (best < 0) return null;
        // Unpacks three bits per coordinate: start row 0–2, start column 3–5, destination row 6–8,
        // destination column 9–11; e.g. 668 is start row 4 column 3 to row 2 column 1.
        return new CandidateMove(new Square(best & 7, best >> 3 & 7), new Square(best >> 6 & 7, best >> 9 & 7));
    }

    /**
     * Fail-hard: the result is clamped to [alpha, beta] from side's point of view.
     */
    private int search(Board board, int side, int depth, int alpha, int beta, int ply) {
        // Every leaf gets the full quiescence budget again.
        if (depth == 0) return quiesce(board, side, quiescenceDepth, alpha, beta);
        int[] moves = new int[256];
        int n = ordered(board, side, moves, false);
        boolean legal = false;
        for (int i = 0; i < n; i++) {
            if (!board.make(moves[i])) continue;
            legal = true;
            int score = -search(board, 1 - side, depth - 1, -beta, -alpha, ply + 1);
            board.undo(moves[i]);
            // Beta cutoff: the opponent avoids this line, so the remaining moves are not searched;
            // the board is already restored.
            if (score >= beta) return beta;
            if (score > alpha) alpha = score;
        }
        // Checked after the loop because only make tells which moves are legal; being mated at ply
        // 2 gives -999998, and stalemate gives 0.
        if (!legal) return board.inCheck(side) ? -MATE + ply : 0;
        return alpha;
    }

    private int quiesce(Board board, int side, int left, int alpha, int beta) {
        // Standing pat: the side may stop capturing, so the static score is a lower bound here.
        int standPat = evaluate(board, side);
        if (standPat >= beta) return beta;
        if (standPat > alpha) alpha = standPat;
        // Captures stop when the budget runs out; quiescence never scores mate or stalemate.
        if (left == 0) return alpha;
        int[] moves = new int[64];
        int n = ordered(board, side, moves, true);
        for (int i = 0; i < n; i++) {
            if (!board.make(moves[i])) continue;
            int score = -quiesce(board, 1 - side, left - 1, -beta, -alpha);
            board.undo(moves[i]);
            if (score >= beta) return beta;
            if (score > alpha) alpha = score;
        }
        return alpha;
    }

    /** Generates pseudo-legal moves, captures first: most valuable victim, then least valuable attacker. */
    private static int ordered(Board board, int side, int[] moves, boolean capturesOnly) {
        // board.generate returns how many moves it wrote into moves.
        int n = board.generate(side, moves, capturesOnly);
        int[] keys = new int[n];
        for (int i = 0; i < n; i++) {
            int m = moves[i];
            // cells is indexed column first: the destination column is bits 9–11 and the row bits
            // 6–8, and likewise for the attacker.
            Piece victim = board.cells[m >> 9 & 7][m >> 6 & 7];
            // E.g. pawn takes queen gives 10*900-100=8900, queen takes pawn gives 10*100-900=100,
            // and a move to an empty square gives 0; the factor 10 makes the victim count before
            // the attacker.
            keys[i] = victim == null ? 0 : 10 * VALUE[victim.type] - VALUE[board.cells[m >> 3 & 7][m & 7].type];
            // Each new key is sorted into place as soon as it is computed; strict < leaves equal
            // keys in generation order.
            for (int j = i; j > 0 && keys[j - 1] < keys[j]; j--) { // stable insertion sort, highest key first
                int k = keys[j]; keys[j] = keys[j - 1]; keys[j - 1] = k;
                int t = moves[j]; moves[j] = moves[j - 1]; moves[j - 1] = t;
            }
        }
        return n;
    }

    /** Material plus a bonus of up to 18 for knights, bishops and pawns near the centre, for side. */
    private static int evaluate(Board board, int side) {
        int score = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                Piece p = board.cells[x][y];
                if (p == null) continue;
                int value = VALUE[p.type];
                // Types from Board.KNIGHT up; x=3,y=3 gives 6*6/2=18, x=2,y=3 gives 4*6/2=12, and
                // any edge file or rank gives 0.
                if (p.type >= Board.KNIGHT) value += (7 - Math.abs(2 * x - 7)) * (7 - Math.abs(2 * y - 7)) / 2;
                // Own pieces add and the opponent's subtract, so evaluate(board, s) equals
                // -evaluate(board, 1 - s), which negamax needs.
                score += p.colour == side ? value : -value;
            }
        }
        return score;
    }
}
