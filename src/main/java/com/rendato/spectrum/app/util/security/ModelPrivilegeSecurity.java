/*
 * Turns model security strings into SecurityChecker objects and checks the syntax of security and
 * community strings. SecurityParser, a recursive-descent parser over SecurityLexer tokens, builds
 * a tree of CommunityNameNode leaves joined by ConditionalAndNode and ConditionalOrNode.
 * Evaluating that tree against a SecurityEvaluationContext asks its UserSecurity about each named
 * community. getSecurityChecker keeps parsed checkers in a per-instance LRU map guarded by a lock
 * on that map. Empty strings get a shared checker built on EmptySecurityStringNode, and unparsable
 * ones get a checker that denies everything. CommStringParser only validates and builds nothing.
 */
package com.rendato.spectrum.app.util.security;

import com.rendato.spectrum.app.util.common.Permissions;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.LRUMap;
import com.rendato.util.expression.ConditionalAndNode;
import com.rendato.util.expression.ConditionalOrNode;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.parse.ParseException;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.io.IOException;
import java.io.StringReader;

public class
ModelPrivilegeSecurity
    implements
        ContextObject
{

    public static final String          ATTRIBUTE_SCOPE = "global";
    public static final String          ATTRIBUTE_NAME  = "com.rendato.ModelPrivilegeSecurity";


    public static String         DEBUG_MODULE_NAME               = "ModelSecurity"; 
    static
    {
        // Registers the debug module with DebugLog when the class loads, before debugOn or log can
        // refer to it by name.
        DebugLog.addModule(DEBUG_MODULE_NAME, "MODELSEC", "Model Security", false);
    }


    /**
     * Capacity given to the LRUMap that holds parsed checkers for each instance.
     */
    protected static final int          MAX_CACHE                       = 30;

    /**
     * Shared checker for null or empty security strings; its node names no community and decides
     * from the user's rights alone.
     */
    protected static final SecurityChecker EMPTY_SEC_CHECKER        = new SecurityChecker(new EmptySecurityStringNode());

    /**
     * Shared checker handed out whenever a security string fails to parse; its node evaluates to
     * false for every context.
     */
    protected static final SecurityChecker NO_ACCESS_SEC_CHECKER   = new SecurityChecker(new NoAccessSecurityStringNode());

    /**
     * Maps each non-empty security string, exactly as given, to its parsed checker. Only
     * successful parses are stored, so a failing string is parsed and logged again on every
     * request. All reads and writes happen in getSecurityChecker under a lock on this map.
     */
    protected LRUMap                    secCheckerCache                 = new LRUMap(MAX_CACHE);


    /**
     * The context and id are not used; the instance needs no setup, and start and stop do nothing.
     */
    public
    ModelPrivilegeSecurity(ApplicationContext context, String id)
        throws ContextException
    {
    }


    public void
    start(ApplicationContext context)
        throws ContextException
    {

    }


    public boolean
    isStarted()
    {
        return(true);
    }


    public void
    stop()
    {

    }
    
    
    protected boolean
    debugOn()
    {
        // Both a DebugLog level flag and this module's own switch must be on.
        return ((DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }


    protected void
    log(String string)
    {
        DebugLog.log(DEBUG_MODULE_NAME, "ModelPrivilegeSecurity." + string);
    }


    public static boolean
    isValidSecurityString(String secString)
    {
        try
        {

            // A null or empty string counts as valid because getSecurityChecker maps it to the
            // empty checker without parsing.
            if(secString == null || secString.length() == 0)
            {
                return(true);
            }

            // Any exception or error from the parser makes the string invalid, including a
            // rejected token object. A parse that yields no tree is also invalid.
            ExpressionNode node = SecurityParser.parse(secString);
            return(node != null);

        }
        catch (Throwable e)
        {

            return(false);

        }
    }


    public static boolean
    isValidCommunityString(String commString)
    {
        try
        {

            // Unlike a security string, a missing or empty community string is invalid.
            if(commString == null || commString.length() <= 0)
            {
                return(false);
            }

            // parse returns nothing; success is the absence of an exception.
            CommStringParser.parse(commString);
            return(true);

        }
        catch (Throwable e)
        {

            // Stack traces follow the parser's own debug switch, not DebugLog.
            if(CommStringParser.isDebug)
            {
                e.printStackTrace();
            }

            return(false);

        }
    }


    public SecurityChecker
    getSecurityChecker(String modelSecString)
    {
        SecurityChecker secChecker = null;

        // Empty strings bypass both the cache and the parser.
        if(modelSecString == null || modelSecString.length() == 0)
        {
            secChecker = EMPTY_SEC_CHECKER;
        }
        else
        {
            // Lookup, parse and insert happen under one lock. Two threads asking for the same new
            // string cannot both parse it, and parses of different strings run one at a time.
            synchronized(secCheckerCache)
            {
           
                secChecker = (SecurityChecker) secCheckerCache.get(modelSecString);
                if(secChecker == null)
                {
                    try
                    {
                        ExpressionNode node = SecurityParser.parse(modelSecString);
                        // A null tree means the string held no expression; it gets the deny-all
                        // checker and is not cached.
                        if(node == null)
                        {
                            ErrorLog.log("Invalid security string: " +
                                    modelSecString);
                            secChecker = NO_ACCESS_SEC_CHECKER;
                        }
                        else
                        {
                            secChecker = new SecurityChecker(node);
                            secCheckerCache.put(modelSecString, secChecker);
                        }
                    }
                    catch (Throwable e)
                    {
                        // Parse failures are logged and answered with the deny-all checker, so
                        // callers of this method never see the exception.
                        ErrorLog.logException("Error parsing security string: " +
                                modelSecString + ": ", e, false);
                        secChecker = NO_ACCESS_SEC_CHECKER;
                    }
                }
            }
        }

        return(secChecker);
    }


    /**
     * Recursive-descent parser for security strings. Row n of binaryPrecedenceTable lists the
     * operator tokens accepted at level n. parseBinaryExpression descends one level per row and
     * reads a single term past the last row. Because the AND row follows the OR row, AND binds
     * tighter: a OR b AND c parses as a OR (b AND c).
     */
    static class
    SecurityParser
    {
        public static boolean   isDebug                 = false;
        // Operator tokens by precedence level: first OR (1), then AND (2).
        private static int      binaryPrecedenceTable[][] = {
            {1},
            {2}
        };

        public static ExpressionNode
        parse(String string) throws TypeException
        {
            if(isDebug)
            {
                System.err.println("parse: " + string);
            }
            // The full text is kept so errors raised deep in the recursion can quote it through
            // getSourceString.
            SecurityLexer tokenStream = new SecurityLexer(new StringReader(string));
            tokenStream.setSourceString(string);

            try
            {
                // Parsing starts at level 0, the loosest-binding operators.
                ExpressionNode expression = parseBinaryExpression(tokenStream,
                        0);
                // The input must be used up after the top-level expression. A leftover token makes
                // the whole string invalid, for example an unmatched close parenthesis that an
                // inner level pushed back.
                if (tokenStream.nextToken() != -1)
                    throw new ParseException("Invalid security string: " +
                            string);

                return(expression);
            }
            catch (IOException e)
            {
                throw new ParseException("IO error parsing security string: " +
                                string, e);
            }
        }


        /**
         * Parses one level: a left operand from the next tighter level, then a right operand at
         * this same level if the next token is one of this level's operators. Since the right side
         * recurses at the same level, a chain of equal operators groups to the right: x AND y AND
         * z becomes And(x, And(y, z)).
         */
        private static ExpressionNode
        parseBinaryExpression(SecurityLexer tokenStream, int precedence)
            throws IOException, TypeException
        {
            if(isDebug)
            {
                System.err.println("parseBinaryExpression begin");
            }
            ExpressionNode expression;
            if (precedence < binaryPrecedenceTable.length)
            {
                expression = parseBinaryExpression(tokenStream, precedence + 1);
                if(expression != null)
                {
                    int token = tokenStream.nextToken();
                    if(isDebug)
                    {
                        System.err.println("parseBinaryExpression token: " +
                            token + " '" + tokenStream.yytext() + "'");
                    }
                    // Token -1 means end of input, so nothing is pushed back and the left operand
                    // is returned alone.
                    if(token != -1)
                    {
                        boolean isFound = false;
                        // Scans this level's row of operator tokens; isFound also stops the loop
                        // after the first match.
                        for (int i = 0;
                            !isFound && i < binaryPrecedenceTable[precedence].length;
                            i++)
                        {
                            if(token == binaryPrecedenceTable[precedence][i])
                            {
                                isFound = true;
                                continue;
                            }
                        }

                        if(isFound)
                        {
                            // An operator with no term after it, as at the end of the string, is a
                            // parse error.
                            ExpressionNode rightTerm = parseBinaryExpression(tokenStream,
                                    precedence);
                            if(rightTerm == null)
                            {
                                throw new ParseException("Error parsing security string " +
                                        tokenStream.getSourceString() +
                                        ": no term after operator");
                            }

                            expression = generateBinaryNode(token, expression,
                                        rightTerm);
                        }
                        else
                        {
                            if(isDebug)
                            {
                                System.err.println("parseBinaryExpression pushBack token: " +
                                    token + " '" + tokenStream.getText() + "'");
                            }
                            // A token that is not an operator of this level goes back to the
                            // stream for an outer level or the close-parenthesis check. For
                            // example, an OR token met at the AND level is pushed back and then
                            // read by the OR level.
                            tokenStream.pushBack();
                        }

                    }

                    if(isDebug)
                    {
                        System.err.println("parseBinaryExpression return: " +
                            expression);
                    }
                }
            }
            else
            {
                // Below the last operator row a single term is read.
                expression = parseUnaryExpression(tokenStream);
            }
            return(expression);
        }


        /**
         * Reads one term: a parenthesized sub-expression when the next token opens a parenthesis,
         * otherwise a community name. It returns null only at end of input.
         */
        private static ExpressionNode
        parseUnaryExpression(SecurityLexer tokenStream)
            throws IOException, TypeException
        {
            if(isDebug)
            {
                System.err.println("parseUnaryExpression begin");
            }

            ExpressionNode factor = null;
            int token = tokenStream.nextToken();
            if(isDebug)
            {
                System.err.println("parseUnaryExpression token: " + token + " '" +
                    tokenStream.getText() + "'");
            }
            if(token != -1)
            {
                // 4 is the open parenthesis token
                if(token == 4)
                {
                    if(isDebug)
                    {
                        System.err.println("parseUnaryExpression pushBack token: " +
                            token + " '" + tokenStream.getText() + "'");
                    }
                    // The open parenthesis is put back because parseParenthesesPrimary expects to
                    // read it itself.
                    tokenStream.pushBack();
                    factor = parsePrimary(tokenStream);
                    if(factor == null)
                    {
                        throw new ParseException("Error parsing security string " +
                            tokenStream.getSourceString() +
                            ": no term after parenthesis");
                    }
                }
                else
                {
                    if(isDebug)
                    {
                        System.err.println("parseUnaryExpression pushBack token: " +
                            token + " '" + tokenStream.getText() + "'");
                    }
                    // Any other token is taken as a name. generateIdentifierNode rejects it unless
                    // the lexer's object for that token is a String.
                    factor = generateIdentifierNode(token,
                            tokenStream.getObject());
                }
            }

            if(isDebug)
            {
                System.err.println("parseUnaryExpression return: " + factor);
            }
            return(factor);
        }


        /**
         * Tries a parenthesized expression first; when none starts here, the next token is read as
         * a name.
         */
        private static ExpressionNode
        parsePrimary(SecurityLexer tokenStream) throws IOException, TypeException
        {
            if(isDebug)
            {
                System.err.println("parsePrimary begin");
            }

            ExpressionNode primary = parseParenthesesPrimary(tokenStream);
            if(primary == null)
            {
                int token = tokenStream.nextToken();
                if(isDebug)
                {
                    System.err.println("parseLiteralPrimary token: " + token + " '" +
                        tokenStream.getText() + "'");
                }
                if(token != -1)
                {
                    primary = generateIdentifierNode(token,
                            tokenStream.getObject());
                }
            }
            if(isDebug)
            {
                System.err.println("parsePrimary return: " + primary);
            }
            return(primary);
        }


        /**
         * Reads an open parenthesis, then a full expression from level 0 so that any operator is
         * allowed inside, then the close parenthesis. If the first token is not an open
         * parenthesis, it is pushed back and null is returned, leaving the stream unchanged.
         */
        private static ExpressionNode
        parseParenthesesPrimary(SecurityLexer tokenStream)
            throws IOException, TypeException
        {
            if(isDebug)
            {
                System.err.println("parseParenthesesPrimary begin");
            }
            ExpressionNode primary = null;
            int token = tokenStream.nextToken();
            if(isDebug)
            {
                System.err.println("parseParenthesesPrimary 1 token: " + token + " '" +
                    tokenStream.getText() + "'");
            }
            if(token == 4)
            {
                // Nested parentheses recurse back through here, and each needs its own close
                // parenthesis.
                primary = parseBinaryExpression(tokenStream, 0);
                if(primary == null)
                {
                    throw new ParseException("Error parsing security string " +
                        tokenStream.getSourceString() +
                        ": no term after parenthesis");
                }

                token = tokenStream.nextToken();
                if(isDebug)
                {
                    System.err.println("parseParenthesesPrimary 2 token: " + token + " '" +
                        tokenStream.getText() + "'");
                }
                // 5 is the close parenthesis token
                if(token != 5)
                {
                    throw new ParseException("Error parsing security string " +
                        tokenStream.getSourceString() +
                        ": no close parenthesis");
                }
            }
            else
            {
                if(isDebug)
                {
                    System.err.println("parseParenthesesPrimary pushBack token: " + token + " '" +
                        tokenStream.getText() + "'");
                }
                tokenStream.pushBack();
            }
            if(isDebug)
            {
                System.err.println("parseParenthesesPrimary return: " + primary);
            }

            return(primary);
        }


        /**
         * Builds a leaf from the token's object; the token type is not consulted.
         */
        private static ExpressionNode
        generateIdentifierNode(int tokenType, Object tokenObject)
            throws TypeException
        {
            if(!(tokenObject instanceof String))
            {
                throw new TypeException("Invalid literal: " + tokenObject);
            }

            return(new CommunityNameNode((String) tokenObject));
        }


        /**
         * Token 2 builds an AND node and token 1 an OR node. Only tokens listed in
         * binaryPrecedenceTable reach here, and that table holds exactly these two.
         */
        private static ExpressionNode
        generateBinaryNode(int tokenType, ExpressionNode leftTerm,
            ExpressionNode rightTerm) throws TypeException
        {
            Object o = null;
                                                                                
            if(tokenType == 2)
            {
                o = new ConditionalAndNode(leftTerm, rightTerm);
            }
            else if(tokenType == 1)
            {
                o = new ConditionalOrNode(leftTerm, rightTerm);
            }
                                                                                
            return((ExpressionNode) o);
        }
    } // End class SecurityParser
    

    /**
     * Node behind the shared empty checker: it names no community, so access depends only on the
     * user and the requested permission.
     */
    static class
    EmptySecurityStringNode
        extends ExpressionNode
    {

        EmptySecurityStringNode()
        {
            // A boolean result type lets this node stand where a parsed boolean expression is
            // expected.
            resultType = BooleanType.TYPE;
        }


        public Object
        evaluate(EvaluationContext context)
        {
            // The context must be a SecurityEvaluationContext, or the cast fails. A null user is
            // denied, and so is any permission other than read or write.
            SecurityEvaluationContext secContext = (SecurityEvaluationContext) context;
            UserSecurity userSec = secContext.getUserSecurity();
            int access = secContext.getPermission();
            // Read access (1) is always granted; write access (2) needs the user's write right.
            return((userSec != null &&
                    (access == Permissions.READ_ACCESS || (access == Permissions.WRITE_ACCESS && userSec.hasWriteAccess()))) ?
                    Boolean.TRUE : Boolean.FALSE);
        }


        public boolean
        traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
        {
            return(visitor.visitNode(this));
        }


        public String
        toString()
        {
            return("empty");
        }

    }


    /**
     * Node behind the deny-all checker used for unparsable strings; it ignores the context
     * entirely.
     */
    static class
    NoAccessSecurityStringNode
        extends ExpressionNode
    {
        NoAccessSecurityStringNode()
        {
            resultType = BooleanType.TYPE;
        }


        public Object
        evaluate(EvaluationContext context)
        {
            return(Boolean.FALSE);
        }


        public boolean
        traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
        {
            return(visitor.visitNode(this));
        }


        public String
        toString()
        {
            return("no access");
        }

    }


    /**
     * Leaf of a parsed security string. It is true when the context's user holds the context's
     * requested permission for the named community.
     */
    static class
    CommunityNameNode
        extends ExpressionNode
    {
        /**
         * Community name checked at evaluation time and also returned by toString.
         */
        String          name;

        CommunityNameNode(String name)
        {
            this.name = name;
            resultType = BooleanType.TYPE;
        }


        public Object
        evaluate(EvaluationContext context)
        {
            SecurityEvaluationContext secContext = (SecurityEvaluationContext) context;
            UserSecurity userSec = secContext.getUserSecurity();
            // With no UserSecurity in the context, the leaf is false without asking anything.
            return((userSec != null && userSec.checkPermission(name, secContext.getPermission())) ?
                    Boolean.TRUE : Boolean.FALSE);
        }


        public boolean
        traverseDepthFirst(ExpressionVisitor visitor)
            throws ExpressionException
        {
            return(visitor.visitNode(this));
        }


        public String
        toString()
        {
            return(name);
        }

    }


    /**
     * Syntax check for community strings: each entry is a name token (3 or 4), then token 2, then
     * token 4. It reports failure only by throwing.
     */
    static class
    CommStringParser
    {
        public static boolean   isDebug = false;

        public static void
        parse(String string) throws TypeException
        {
            if(isDebug)
            {
                System.err.println("parse: " + string);
            }
            CommStringLexer tokenStream = new CommStringLexer(new StringReader(string));
            tokenStream.setSourceString(string);

            try
            {
                int token;
                // Communities are separated by the delimiter token (1).
                do
                {
                    parseCommunity(tokenStream);
                    token = tokenStream.nextToken();
                }
                while(token == 1);

                // The loop ends on the first token that is not a delimiter. Anything there other
                // than end of input is trailing text and invalid.
                if(token != -1)
                {
                    throw new ParseException("Invalid comm string: " + string);
                }

            }
            catch (IOException e)
            {
                throw new ParseException("IO error parsing comm string: " + string,
                    e);
            }

        }


        private static void
        parseCommunity(CommStringLexer tokenStream)
            throws IOException, TypeException
        {
            if(isDebug)
            {
                System.err.println("parseCommunity begin");
            }
            int token = tokenStream.nextToken();
            // Tokens 3 and 4 are both accepted as a community name.
            if(token != 3 &&
                token != 4)
            {
                throw new ParseException("Error parsing comm string "
                    + tokenStream.getSourceString() +
                    ": expecting community name");
            }
            if(isDebug)
            {
                System.err.println("  parsed security string: " + tokenStream.getObject());
            }

            // The name must be followed by token 2 and then token 4, and each missing token is
            // reported with its own message.
            token = tokenStream.nextToken();
            if(token == 2)
            {
                if(isDebug)
                {
                    System.err.println("  parsed comma");
                }

                token = tokenStream.nextToken();
                if(isDebug)
                {
                    System.err.println("  parsed digit: " + tokenStream.getObject());
                }
                if(token != 4)
                {
                    throw new ParseException("Error parsing comm string " +
                        tokenStream.getSourceString() + ": expecting digit");
                }
            }
            else
            {
                throw new ParseException("Error parsing comm string " +
                    tokenStream.getSourceString() + ": expecting comma");
            }

            if(isDebug)
            {
                System.err.println("parseCommunity end");
            }
        }

    }

}
