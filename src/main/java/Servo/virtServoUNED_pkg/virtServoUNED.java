package Servo.virtServoUNED_pkg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.colos.ejs.library.LauncherApplet;
import org.colos.ejs.library.Simulation;
import org.colos.ejs.library.View;
import org.colos.ejs.library.collaborative.AbstractModelCollaborative;
import org.colos.ejs.library.collaborative.SimulationCollaborative;
import org.colos.ejs.library.control.EjsControl;
import org.colos.ejs.library.control.swing.ControlWindow;
import org.colos.ejs.library.utils.HtmlPageInfo;
import org.colos.ejs.library.utils.LocaleItem;
import org.colos.ejs.library.utils.TranslatorResourceUtil;
import org.opensourcephysics.display.OSPRuntime;
import org.opensourcephysics.numerics.ode_solvers.EjsS_ODE;
import org.opensourcephysics.numerics.ode_solvers.InterpolatorEventSolver;
import org.opensourcephysics.numerics.ode_solvers.SolverEngine;
import org.opensourcephysics.numerics.ode_solvers.rk.RK4;
import org.opensourcephysics.numerics.ode_solvers.symplectic.VelocityVerletSavvy;
import org.opensourcephysics.tools.ResourceLoader;

public class virtServoUNED extends AbstractModelCollaborative {
// ---------------------------------------------
// Static Variables (and corresponding private variables)
// ---------------------------------------------

  public static boolean _sSwingView = true;   // (ServoLab) User-defined argument -_noSwingView indicates whether to create the view at startup

  public static int _sServerPort = -1;   // (ServoLab) Set with the argument -_serverPort ...
  public static int _getServerPort()  {return _sServerPort;}

  /** The html pages of the model, indexed by page name */
  private static Map<String,Set<HtmlPageInfo>> __htmlPagesMap = new HashMap<String,Set<HtmlPageInfo>>();

  /**
   * Adds the information of an html page for a given locale
   */
  public static void _addHtmlPageInfo(String _pageName, String _localeStr, String _title, String _relativePath) {
    Set<HtmlPageInfo> htmlPages = __htmlPagesMap.get(_pageName);
    if (htmlPages==null) {
      htmlPages = new HashSet<HtmlPageInfo>();
      __htmlPagesMap.put(_pageName, htmlPages);
    }
    // An unrecognised locale string is dropped, but the page key is still created with an empty
    // set.
    LocaleItem item = LocaleItem.getLocaleItem(_localeStr);
    if (item!=null) htmlPages.add(new HtmlPageInfo(item, _title, _relativePath));
  }

  /**
   * Returns the html page information for the given locale, or the default one if there is no match
   */
  public static HtmlPageInfo _getHtmlPageClassInfo(String _pageName, LocaleItem _item) {
    Set<HtmlPageInfo> htmlPages = __htmlPagesMap.get(_pageName);
    if (htmlPages==null) return null;
    HtmlPageInfo defaultInfo = null;
    for (HtmlPageInfo info : htmlPages) {
      if (info.getLocaleItem().isDefaultItem()) defaultInfo = info;
      if (info.getLocaleItem().equals(_item)) return info;
    }
    return defaultInfo;
  }

  public HtmlPageInfo _getHtmlPageInfo(String _pageName, LocaleItem _item) { return _getHtmlPageClassInfo(_pageName, _item); }

  /** Return the EJS model path */
  public static String _getEjsModel() { return "/Servo/virtServoUNED.ejs"; }

  /** Return the model directory */
  public static String _getModelDirectory() { return "Servo/"; }

  /** Return the applet dimension */
  public static Dimension _getEjsAppletDimension() {
    return new Dimension(750,558);
  }

  /** Return the set of resources needed by the model */
  public static Set<String> _getEjsResources() {
    Set<String> list = new HashSet<String>();
    list.add("/Servo/library/saveSmall.gif");
    list.add("/Servo/library/servoRem.jpg");
    list.add("/Servo/library/flag_en.png");
    list.add("/Servo/library/servo_logo.png");
    list.add("/Servo/library/servo.jpg");
    list.add("/Servo/library/Tune_Icon2.gif");
    list.add("/Servo/library/flag_es.png");
    list.add("/Servo/library/PlottingPanel.gif");
    list.add("/Servo/library/graspingHand.gif");
    list.add("/Servo/Servo_UNED.html");
    list.add("/Servo/Servo_Intro.html");
    return list;
  }

  /**
   * Processes the startup arguments and sets up the runtime environment
   */
  public static boolean _common_initialization(String[] _args) {
    String lookAndFeel = null;
    boolean decorated = true;
    if (_args!=null) for (int i=0; i<_args.length; i++) {
      // Options that take a value consume the next argument.
      if      (_args[i].equals("-_lookAndFeel"))          lookAndFeel = _args[++i];
      else if (_args[i].equals("-_decorateWindows"))      decorated = true;
      else if (_args[i].equals("-_doNotDecorateWindows")) decorated = false;
      else if (_args[i].equals("-_noSwingView"))          _sSwingView = false;
      else if (_args[i].equals("-_serverPort")) {
        // A missing or non-numeric port falls back to -1.
        try { _sServerPort = Integer.parseInt(_args[++i]); }
        catch (Exception exc) { _sServerPort = -1; exc.printStackTrace(); }
      }
    }
    if (lookAndFeel!=null) OSPRuntime.setLookAndFeel(decorated,lookAndFeel);
    ResourceLoader.addSearchPath("Servo/"); // for relative resources
    boolean pathsSet = false, underEjs = false;
    try { if ("true".equals(System.getProperty("org.osp.launcher"))) OSPRuntime.setLauncherMode(true); }
    catch (Exception exc) { } // ignore security exceptions
    try {
      if (System.getProperty("osp_ejs")!=null) { // running under EJS
        underEjs = true;
        Simulation.setPathToLibrary("D:/EjsS_Git/Ejs/distribution/bin/config/");
        pathsSet = true;
      }
    } catch (Exception exc) { pathsSet = false; }
    try { EjsControl.setDefaultScreen(Integer.parseInt(System.getProperty("screen"))); }
    catch (Exception exc) { } // keep the default screen
    // The library path is set whether or not the model runs under EJS.
    if (!pathsSet) Simulation.setPathToLibrary("D:/EjsS_Git/Ejs/distribution/bin/config/");
    _addHtmlPageInfo("Intro Page","_default_","Intro Page","/Servo/Servo_Intro.html");
    _addHtmlPageInfo("UNED Remote Labs","_default_","UNED Remote Labs","/Servo/Servo_UNED.html");
    return true;
  }

  public static void main (String[] _args) {
    if (!_common_initialization(_args)) {
      if (OSPRuntime.isLauncherMode()) return;
      System.exit(-1);
    }
    new virtServoUNED(_args);
  }

  /** Returns the main frame component of a new model */
  public static JComponent getModelPane(String[] _args, JFrame _parentFrame) {
    if (!_common_initialization(_args)) return null;
    virtServoUNED __theModel = new virtServoUNED("MainFrame",_parentFrame,null,null,_args,true);
    return (JComponent) __theModel._getView().getComponent("MainFrame");
  }

// ---------------------------------------------
// Constructors
// ---------------------------------------------

  /**
   * Empty constructor
   */
  public virtServoUNED() {
    this(null, null, null, null, null, false);
  }

  /**
   * Constructor receiving an array of input arguments
   * @param args
   */
  public virtServoUNED(String[] args) {
    this(null, null, null, null, args, true);
  }

  /** Constructor receiving the default parameters */
  public virtServoUNED(String _element, Frame _frame, URL _codeBase, LauncherApplet _applet, String[] args, boolean isStandAlone) {
    ControlWindow.setKeepHidden(true);
    __theArguments = args;
    __theApplet = _applet;

    // force US locale format for numbers
    java.text.NumberFormat _myNumberFormat = java.text.NumberFormat.getInstance();
    if(_myNumberFormat instanceof java.text.DecimalFormat) ((java.text.DecimalFormat)_myNumberFormat).getDecimalFormatSymbols().setDecimalSeparator('.');

    // Initialize the variables
    _simulation = new virtServoUNEDSimulation(this, _element, _frame, _codeBase, isStandAlone);
    _simulation.processArguments(args);

    // (ServoLab) Show the window ?
    if (_sSwingView) ControlWindow.setKeepHidden(false);
  }

  /** Return the EJS model path corresponding to this class */
  public String _getClassEjsModel() { return _getEjsModel(); }

  /** Return set containing the list of Ejs Java classes needed for runtime
   **/
  public Set<String> _getClassEjsResources() { return _getEjsResources(); }

  /** Return the relative path from ejs_models to the Ejs model directory corresponding to this class */
  public String _getClassModelDirectory() { return _getModelDirectory(); }

  /** Return the View instance */
  public View _getView() { return _view; }

  /** Return the Simulation instance */
  public Simulation _getSimulation() { return _simulation; }

  /** Get the SimulationCollaborative instance */
  public SimulationCollaborative getSimulationCollaborative() { return _simulation; }

  /** Get the number of simulation steps per drawing step */
  public int _getPreferredStepsPerDisplay() { return 2; }

  // The default values for the non-final variables defined at this level
public void _resetModel() {
  _isEnabled_initialization1 = true;
  _isEnabled_initialization2 = true;
  _isEnabled_evolution1 = true;
  _isEnabled_evolution2 = true;
    // initial values for real variables
    xmin = -3.0;
    xmax = 3.0;
    ymin = -2.25;
    ymax = 2.25;
    fps = 25;
    npoints = 200;
    marker = 1;
    markerSize = 2;
    skip = 5;
    // initial values for boolean variables
    connectPoints = false;
    visibleRef = false;
    // initial values for simulation variables
    tant = 0.0;
     t=0.0;
    tlab = 0.0;
    tejs = 0.0;
    dt = 0.02;
    grabar = false;
    // initial values for StringBuffer variables
    sb = null;
    // initial values for StringBuilder variables
    sbuilder = null;
    sbuilderSave = null;
    // initial values for DecimalFormat variables
    df = null;
    // initial values for DecimalFormatSymbols variables
    simbolos = null;
    backcolor = Color.WHITE;
    th=0.0;
    thrad=0.0;
    w=0.0;
    uslider=0.0;
    u=0.0;
    A=27.0;
    tau=0.253;
    dw=0.0;
    deadzoneright=0.3;
    deadzoneleft=-0.3;
    ratioCircle=2;
    // This must follow ymin and ymax; with the defaults, 4.5*0.03 = 0.135.
    sizeDisturbance=(ymax-ymin)*(0.03);
    Kpp=0.08;
    Tip=0.6;
    Tdp=0.0;
    TTp=10;
    Np=1.0;
    Bp=1.0;
    Kpv=0.08;
    Tiv=0.6;
    Tdv=0.0;
    TTv=10.0;
    Nv=1.0;
    Bv=1.0;
    // The shared tuning starts from the position set, because positionControl starts true.
    Kp=Kpp;
    Ti=Tip;
    Td=Tdp;
    TT=TTp;
    N=Np;
    B=Bp;
    umax = 10.0;
    umin = -10.0;
    Referenceslider=0.0;
    Reference=0.0;
    ref_real=0.0;
    Refmin=0.0;
    Refmax=360.0;
    Refth=0.0;
    Refw=0.0;
    manualControl=true;
    positionControl=true;
    velocityControl=false;
    pidVariables=11;
    // Both arrays are sized by pidVariables (11), which controlSignal and init_IDaction index up
    // to slot 10.
    pidControlp=new double[pidVariables];
    pidControlv=new double[pidVariables];
    Iactionp=0.0;
    Dactionp=0.0;
    Iactionv=0.0;
    Dactionv=0.0;
    u_real=0.0;
    typeControlLabel="Parameters for Position Control";
    setpointIndicatorLabel="Ref[\u00BA/sec] =";
  // Create the ode objects
    _ODEi_evolution1 = new _ODE_evolution1();
}

  /** Initializes all registered ODE solvers
   *  @ejs.ignore on
   */
public void _initializeSolvers() {
  // Initialize the ode solvers
  Enumeration<EjsS_ODE> _list_odes = _privateOdesList.elements();
  while(_list_odes.hasMoreElements()) {
    _list_odes.nextElement().initializeSolver();
  }
}

  /** Initializes the model
   **/
public void _initializeModel() {
  __shouldBreak = false;
  // The control setup runs before the registers are created, and the solvers are initialized last
  // so they pick up the state that the pages have set.
  boolean _local_isEnabled_initialization1 = _isEnabled_initialization1;
  boolean _local_isEnabled_initialization2 = _isEnabled_initialization2;
  if(_local_isEnabled_initialization1) _initialization1();
  if(__shouldBreak) return;
  if(_local_isEnabled_initialization2) _initialization2();
  if(__shouldBreak) return;
  _initializeSolvers();
}

  /** Marks the ODE solvers for automatic reinitialization */
public void _automaticResetSolvers() {
  _ODEi_evolution1.automaticResetSolver();
}

  /** Reset the ODE solvers on user demand */
public void _resetSolvers() {
  _ODEi_evolution1.resetSolver();
}

  /** Updates the variables
   **/
public void _stepModel() {
  __shouldBreak = false;
  // execute the code for every page.
  boolean _local_isEnabled_evolution1 = _isEnabled_evolution1;
  boolean _local_isEnabled_evolution2 = _isEnabled_evolution2;
  if(_local_isEnabled_evolution1) _ODEi_evolution1.step();
  if(__shouldBreak) return;
  if(_local_isEnabled_evolution2) _evolution2();
  if(__shouldBreak) return;
}

public void _updateModel() { __shouldBreak = false; }

public void _readFromViewAfterUpdate() { }

public void _freeMemory() {
  // After this the PID arrays are null, so _resetModel must run again before the model is
  // initialized.
  getSimulation().setEnded();
  pidControlp = null;
  pidControlv = null;
// remove the reference to the ODE objects
  _ODEi_evolution1 = null;
  System.gc();
}

  /** A Hashtable with all the ODE instances used in the simulation indexed by ODE name.
   */
  protected Hashtable<String, EjsS_ODE> _privateOdesList = new Hashtable<String, EjsS_ODE>();

  /** Get an instance of the specified ode. Returns the ode with the provided name.
   * @param odeName
   * @return the ode or null
   * @ejs.ignore on
   */
  public EjsS_ODE _getODE(String odeName) {
    try { return _privateOdesList.get(odeName); }
    catch(Exception _exc) { return null; }
  }

  /** Get the InterpolatorEventSolver of the specified ode or null.
   * @param odeName
   * @return the InterpolatorEventSolver or null
   * @ejs.ignore on
   */
  public InterpolatorEventSolver _getEventSolver(String odeName) {
    try { return _privateOdesList.get(odeName).getEventSolver(); }
    catch(Exception _exc) { return null; }
  }
  /** Sets the solver class of a given ode .
   * @param solverClass
   * @param odeName
   * @ejs.ignore on
   */
  public void _setSolverClass(String odeName, Class<?> solverClass) {
    try { _privateOdesList.get(odeName).setSolverClass(solverClass); }
    catch(Exception _exc) { System.err.println("There is no ODE with this name "+odeName); }
  }
  /** Sets the solver class of a given ode .
   * @param solverClassName
   * @param odeName
   * @ejs.ignore on
   */
  public String _setSolverClass(String odeName, String solverClassName) {
    if(solverClassName==null) { System.err.println("Null solver class name!"); return null; }
    try { return _privateOdesList.get(odeName).setSolverClass(solverClassName); }
    catch(Exception _exc) { System.err.println("There is no ODE with this name "+odeName); return null; }
  }

// ---------------------------------------------
// Variables
// ---------------------------------------------

  // Simulation instance
  public virtServoUNEDSimulation _simulation;     // The simulation description
  public virtServoUNEDView _view;                 // The simulation view
  public virtServoUNED _model = this;             // The model object

  // Variable declarations

  // Variables for 2D
    /** Interval value in the X variable for the plotting volume */
    protected double xmin=-3.0;
    /** Interval value in the X variable for the plotting volume */
    protected double xmax=3.0;
    /** Interval value in the Y variable for the plotting volume */
    protected double ymin=-2.25;
    /** Interval value in the Y variable for the plotting volume */
    protected double ymax=2.25;
    /** Desired frames per second for display */
    protected int fps=25;
    /** Number of points to be stored in the trace */
    protected int npoints=200;
    /** Marker for the trace points */
    protected int marker=1;
    /** Marker size (in pixels) for the trace points */
    protected int markerSize=2;
    /** Number of points to be skipped between them being displayed in the trace */
    protected int skip=5;
  // Boolean variables
    /** A variable indicating whether the points of the trace are to be connected */
    protected boolean connectPoints=false;
    /** A variable indicating whether the reference visualization is active */
    protected boolean visibleRef=false;
  //Variables auxiliares
    protected double tant=0.0;
  // Simulation variables
    /**
     * The time of the simulation.
     */
    protected double t=0.0;
    /**
     * The time of the lab.
     */
    protected double tlab=0.0;
    /**
     * The time of the evolution(s).
     */
    protected double tejs=0.0;
    /**
     * The time step.
     */
    protected double dt = 0.02;
    /**
     * Recording flag
     */
    protected boolean grabar=false;

  // StringBuffer variables
    protected StringBuffer sb=null;
  // StringBuilder variables
    protected StringBuilder sbuilder=null;
    protected StringBuilder sbuilderSave=null;
  // Declared java.text.DecimalFormat
    /**
     * A variable containing the numeric format.
     */
	protected DecimalFormat df;
  // Declared java.text.DecimalFormatSymbols
    /**
     * A variable containing the numeric format symbols.
     */
    protected DecimalFormatSymbols simbolos=null;
    protected Color backcolor=Color.WHITE;
    protected double th=0.0;
    protected double thrad=0.0;
	protected double w=0.0;
    protected double uslider=0.0;
    protected double u=0.0;
    protected double A=27.0;
    protected double tau=0.253;
    protected double dw=0.0;
    protected double deadzoneright=0.3;
    protected double deadzoneleft=-0.3;
    protected double ratioCircle=2.0;
    protected double x0,y0; //posici\u00F3n discoNegro
    protected double sizeDisturbance=(ymax-ymin)*(0.03);
    //Control position
    protected double Kpp=0.08;
    protected double Tip=0.6;
    protected double Tdp=0.0;
    protected double TTp=10.0;
    protected double Np=1.0;
    protected double Bp=1.0;
    //Control speed
    protected double Kpv=0.08;
    protected double Tiv=0.6;
    protected double Tdv=0.0;
    protected double TTv=10.0;
    protected double Nv=1.0;
    protected double Bv=1.0;
    protected double Kp=Kpp;
    protected double Ti=Tip;
    protected double Td=Tdp;
    protected double TT=TTp;
    protected double N=Np;
    protected double B=Bp;
	protected double umax=10.0;
	protected double umin=-10.0;
    protected double Referenceslider=0.0;
    protected double Reference=0.0;
    protected double ref_real=0.0;
    protected double Refmin=0.0;
    protected double Refmax=360.0;
    protected double Refth=0.0;
    protected double Refw=0.0;
    protected boolean manualControl=true;
    protected boolean positionControl=true;
    protected boolean velocityControl=false;
    protected int pidVariables=11;
    protected double[] pidControlp;
    protected double[] pidControlv;
    protected double Iactionp=0.0;
    protected double Dactionp=0.0;
    protected double Iactionv=0.0;
    protected double Dactionv=0.0;
    protected double u_real=0.0;
    protected String typeControlLabel="Parameters for Position Control";
    protected String setpointIndicatorLabel="Ref[\u00BA/sec] =";
  // Private variables
  private boolean _isEnabled_initialization1 = true;
  private boolean _isEnabled_initialization2 = true;
  private boolean _isEnabled_evolution1 = true;
  private boolean _isEnabled_evolution2 = true;
    // Instances of private classes
    /**
     * The internal ‘class’ to simulate the ODE 
     */
    private _ODE_evolution1 _ODEi_evolution1;

// ---------------------------------------------
// Static initialization block
//
// The followng static initialization block
// is invoked once per class at loading time
// ---------------------------------------------
  static {
    // Set the default translation for the names of the variables
    __translatorUtil = new TranslatorResourceUtil(virtServoUNED.class.getName());
    __translatorUtil.addTranslation("es");
  }

// ---------------------------------------------
//  Internal classes for Ejs Pages and Elements
// ---------------------------------------------

  /** Enable/disable the page execution flags according to a string request.
   * @param pageName string. The requested page execution state.
   * @param enabled boolean. The new execution state.
   * @ejs.ignore on
   */
  public void _setPageEnabled(String pageName, boolean enabled) {
    boolean accepted = false;
    if("InitControl".equals(pageName))    { accepted = true; _isEnabled_initialization1 = enabled; }
    if("InitRegisters".equals(pageName))    { accepted = true; _isEnabled_initialization2 = enabled; }
    // Turning the dynamics page on or off marks the solver for reinitialization.
    if("Dynamics".equals(pageName))  { accepted = true; _isEnabled_evolution1 = enabled; _automaticResetSolvers(); }
    if("Control".equals(pageName))   { accepted = true; _isEnabled_evolution2 = enabled; }
    if(!accepted) System.out.println("_setPageEnabled() warning. Page not found: "+pageName);
  }

  /** Code for the page InitControl
   * @ejs.ignore on
   */
public void _initialization1() {
  // The arrays must already exist with pidVariables slots; _resetModel creates them and
  // _freeMemory discards them.
  for(int i=0;i<pidVariables;i++){pidControlp[i]=0.0;pidControlv[i]=0.0;}
  init_IDaction(pidControlp,Iactionp,Dactionp);
  init_IDaction(pidControlv,Iactionv,Dactionv);
  _setFPS(fps);
  resetControls();
  updateView();
}
  /** Code for the page InitRegisters
   * @ejs.ignore on
   */
public void _initialization2() {
	sb=new StringBuffer();
	sbuilder=new StringBuilder();
	sbuilderSave=new StringBuilder();
	// The format symbols fix '.' as the decimal separator, so logged numbers read the same in
	// every locale. For example, 3.14159 is written as 3.14.
	simbolos=new DecimalFormatSymbols();
	simbolos.setDecimalSeparator('.');
	df=new DecimalFormat("0.00",simbolos);
}

  // Inner class for the Dynamics page
 private class _ODE_evolution1 implements EjsS_ODE, VelocityVerletSavvy { 

  /** The solver instance */
  private SolverEngine __solver = null;

  /** The interpolating solver for the model */
  private InterpolatorEventSolver __eventSolver = null;

  /** The solver class instance */
  private Class<?> __solverClass = null;

  /** The array of ODE state variables, dervied variables, and out of the loop variables */
  private double[] __state = null;

  /** The action to be done when the solver returns a negative errorCode */
  private boolean __ignoreErrors = false;
  private boolean __mustInitialize = true;
  private boolean __isEnabled = true;                  // To be set by the solve page
  private boolean __mustUserReinitialize = false;      // It must be re-initialized from the user's script
  private boolean __mustReinitialize = true;           // It must be re-initialized for other reasons like variable changes

/***
 * The constructor
 */
  _ODE_evolution1() {
    // RK4 is the default solver. The ODE registers itself under the same name as its page, which
    // _getODE and _setSolverClass use for lookup.
    __solverClass = RK4.class;
    __instantiateSolver ();
    virtServoUNED.this._privateOdesList.put("Dynamics",this);
  }

// Internal methods to respond to the solver

  public InterpolatorEventSolver getEventSolver () { return __eventSolver; }

  /** Set the solver class.
   * @param solverClass class.
   */
  public void setSolverClass (Class<?> solverClass) {
    __solverClass = solverClass;
    __instantiateSolver();
  }

  /** Set the solver class.
   * @param solverName class name.
   */
  public String setSolverClass (String solverName) {
    String basePackageName = "org.opensourcephysics.numerics.ode_solvers.";
    String classNameString = solverName.trim().toLowerCase ();
    // Matching is by substring on the lowercased name, and the order of the tests decides the
    // result. For example, "Euler-Richardson" contains "euler", and any name containing "7"
    // together with "fehl" maps to Fehlberg78. An unmatched name returns null and leaves the
    // solver unchanged.
    if (classNameString.indexOf("euler")>=0) {
      if (classNameString.indexOf("rich")>=0) {   // Euler-Richardson
        classNameString = basePackageName+"rk.EulerRichardson";
      } else {                                    // Look for Euler first order
        classNameString = basePackageName+"rk.Euler";
      }
    }
    else if (classNameString.indexOf("verlet")>=0) classNameString = basePackageName+"symplectic.VelocityVerlet";
    else if (classNameString.indexOf("runge")>=0) classNameString = basePackageName+"rk.RK4";     // Old fashioned "Runge-Kutta"
    else if (classNameString.indexOf("rk4")>=0) classNameString = basePackageName+"rk.RK4";       // RK4
    else if (classNameString.indexOf("boga")>=0) classNameString = basePackageName+"rk.BogackiShampine23";   // Bogacki-Shampine RK23
    else if (classNameString.indexOf("cash")>=0) classNameString = basePackageName+"rk.CashKarp45";         // Cash-Karp RK45
    else if (classNameString.indexOf("fehl")>=0) {                                                          // Fehlberg
      if (classNameString.indexOf("7")>=0) classNameString = basePackageName+"rk.Fehlberg78";             //    Fehlberg 78
      else  classNameString = basePackageName+"rk.Fehlberg8";                                               //    Fehlberg 8
    }
    else if (classNameString.indexOf("dorm")>=0 || classNameString.indexOf("dopri")>=0) {                   // DORM or DOPRI
      if (classNameString.indexOf("8")>=0) classNameString = basePackageName+"rk.Dopri853";               //       DOPRI
      else  classNameString = basePackageName+"rk.Dopri5";                                                  //       DORM
    }
    else if (classNameString.indexOf("radau")>=0) classNameString = basePackageName+"rk.Radau5";
    else {
      System.err.println ("There is no solver with this name "+classNameString);
      return null;
    }
    // If the class cannot be loaded, the current solver stays in place, but the resolved name is
    // still returned.
    try {
      setSolverClass (Class.forName(classNameString));
    } catch (Exception exc) {
      exc.printStackTrace();
    }

    return classNameString;
  }

  private void __instantiateSolver () {
    // The new array starts at zero, so pushing non-zero model values flags a reinitialization.
    __state = new double[3];
    __pushState();
    try {
      // If the class has no no-argument constructor or cannot be created, the stack trace is
      // printed and __solver keeps its previous value.
      java.lang.reflect.Constructor<?> _constructor  = __solverClass.getDeclaredConstructor(new Class[0]);
      __solver = (SolverEngine) _constructor.newInstance(new Object[0]);
    } catch (Exception e) { e.printStackTrace (); }
    __eventSolver = new InterpolatorEventSolver (__solver, this);
    __mustInitialize = true;
  }

  public void setEnabled (boolean _enabled) {__isEnabled = _enabled; }

  public double getIndependentVariableValue () { return __eventSolver.getIndependentVariableValue(); }
  public double getInternalStepSize () { return __eventSolver.getInternalStepSize(); }
  /**
   * The rate of w depends on w itself through the motor model.
   */
  public boolean isAccelerationIndependentOfVelocity () { return false; }

  /** Initialize solver */
  public void initializeSolver () {
    // Exceptions are off, so solver failures show up only through the error code checked in
    // __privateStep.
    __pushState();
    __eventSolver.initialize (dt);
    __eventSolver.setBestInterpolation (false);
    __eventSolver.setMaximumInternalSteps(10000);
    __eventSolver.removeAllEvents();
    __eventSolver.setEstimateFirstStep (false);
    __eventSolver.setEnableExceptions(false);
    __mustReinitialize = true;
    __mustInitialize = false;
  }

  /**
   * The order th, w, tejs must match getRate. Any outside change to these variables, such as
   * dragging the disk, sets the reinitialize flag so the solver does not keep stale internal data.
   */
  private void __pushState () {
    int _state_index = 0;
    if (__state[_state_index] != th) __mustReinitialize = true;
    __state[_state_index++] = th;
    if (__state[_state_index] != w) __mustReinitialize = true;
    __state[_state_index++] = w;
    if (__state[_state_index] != tejs) __mustReinitialize = true;
    __state[_state_index++] = tejs;
  }

  public void resetSolver () {__mustUserReinitialize = true; }      // Basically from the user's script
  public void automaticResetSolver () { __mustReinitialize = true; }  // Basically from simulation

  /**
   * YES suppresses all later error dialogs, CANCEL pauses the simulation and NO just continues. In
   * every case the solver is reinitialized on the next step.
   */
  private void __errorAction () {
    if(__ignoreErrors) return;
    System.err.println (__eventSolver.getErrorMessage());
    int _decision = JOptionPane.showConfirmDialog (
        virtServoUNED.this._view.getComponent(virtServoUNED.this._simulation.getMainWindow()),
        Simulation.getEjsString("ODEError.Continue"),Simulation.getEjsString("Error"),
        JOptionPane.YES_NO_CANCEL_OPTION);
    if (_decision==JOptionPane.YES_OPTION)        __ignoreErrors = true;
    else if (_decision==JOptionPane.CANCEL_OPTION)  virtServoUNED.this._pause();
    __mustReinitialize = true;
  }

  public double step () { return __privateStep(false); }      // Cycle from the simulation
  public double solverStep () { return __privateStep(true); }   // User request

  /**
   * Evolution code. Includes initialization and reinitialization code.
   * @param isStep boolean. Whether it is a loop iteration step or not
   * @return double
   */
  private double __privateStep(boolean isStep) {
  // if disabled, do nothing
    if(!__isEnabled) return 0.0;

// if the step size is zero, do nothing
    if (virtServoUNED.this.dt==0.0) return 0.0;

    // The order matters: the solver is initialized, the step size is set from the current dt,
    // model values are pushed, the solver is reinitialized if needed, it steps, and then the
    // results are copied back to the model.
    if (__mustInitialize == true) initializeSolver ();    // if it has not been initialized, do it.
    __eventSolver.setStepSize (virtServoUNED.this.dt);
    __eventSolver.setInternalStepSize (virtServoUNED.this.dt);
    __eventSolver.setMaximumInternalSteps(10000);
    __pushState();
    // A user reinitialization takes precedence and also clears the automatic flag.
    if (__mustUserReinitialize) {
      __eventSolver.userReinitialize ();              // This must be done from the user's script
      __mustUserReinitialize = false;
      __mustReinitialize = false;
      if (__eventSolver.getErrorCode()!=InterpolatorEventSolver.ERROR.NO_ERROR) __errorAction();
    }
    else if (__mustReinitialize) {
      __eventSolver.reinitialize ();
      __mustReinitialize = false;
      if (__eventSolver.getErrorCode()!=InterpolatorEventSolver.ERROR.NO_ERROR) __errorAction();
    }
    // maxStep is used for user requests and step for simulation cycles. Both return the absolute
    // time reached.
    double _t = isStep ? __eventSolver.maxStep() : __eventSolver.step();  // The absolute time

    int _state_index = 0;
    virtServoUNED.this.th = __state[_state_index++];
    virtServoUNED.this.w = __state[_state_index++];
    virtServoUNED.this.tejs = __state[_state_index++];
    if (__eventSolver.getErrorCode()!=InterpolatorEventSolver.ERROR.NO_ERROR) __errorAction();

    return _t;

  }

  public double[] getState () { return __state; }

  /**
   * The state layout is th, w, tejs. It must match __pushState and the read-back in __privateStep.
   * th'=w, w' comes from the motor model and tejs'=1, so tejs follows solver time.
   */
  public void getRate (double[] _state, double[] _rate) {
    _rate[_rate.length-1] = 0.0;
	int _read_index = 0;

	// Get the state variables
    double _th = _state[_read_index++];
	double _w = _state[_read_index++];
    double _tejs = _state[_read_index++];

	// Set the rates
	int _rate_index = 0;
	_rate[_rate_index++] = _w;
	// This reads the model field u, so the input is held constant over the whole solver step.
	_rate[_rate_index++] = virtServoUNED.this.dw(_w,virtServoUNED.this.u);
	_rate[_rate_index++] = 1.0;
  } // end of the getRate method

 } // end of the _ODE_evolution1 class

  /** Code for the page Control
   * @ejs.ignore on
   */
public void _evolution2() {
	// The solver page runs first, so u_real and ref_real hold the input and reference used for the
	// step just taken, before the controller changes u.
	t=tejs;
	ref_real=Reference;
    u_real=u;
    if(!manualControl){   //PID
      if(positionControl){
        // In position mode, the measurement is folded to within ±180 of Refth before the error is
        // formed.
        u=controlSignal(pidControlp,adaptPos(th,Refth),Refth,u);
      }else{
        u=controlSignal(pidControlv,w,Refw,u);
      }
      // The slider follows the computed output, so switching back to manual mode starts from the
      // last PID value.
      uslider=u;
    }
    updateView();
    recordData();
}

// ---------------------------------------------
// User methods
// These methods are called from the Ejs view or Java code
// ---------------------------------------------

	/**
	 * dead zone. Function.
	 * @param w double
	 * @param u double
	 * @return double
	 */
  public double dw(double w, double u){
    // This is a first-order motor with a dead zone. Inside [deadzoneleft, deadzoneright],
    // including the ends ±0.3, the input has no effect and w decays with time constant tau.
    // Outside it, w tends to A*u; for example, u=1 gives a steady w of 27. The result is also
    // stored in the field dw.
    if(u>deadzoneright){
      dw=(A*u-w)/tau;
    }else if(u<deadzoneleft){
      dw=(A*u-w)/tau;
    }else{
      dw=-w/tau;
    }
    return dw;
  }

	/**
	 * init PID control. Method.
	 * @param pidControl double
	 * @param pos0 double
	 * @param Kp double
	 * @param dt double
	 * @param Ti double
	 * @param Td double
	 * @param TT double
	 * @param N double
	 * @param B double
	 * @param umin double
	 * @param umax double
	 */
  private void initControl(double[]pidControl,double pos0,double Kp,
                                  double dt,double Ti,double Td,
                                  double TT,double N,double B,
                                  double umin,double umax){
    pidControl[0]=pos0;
    pidControl[1]=Kp;
    pidControl[2]=B;
    pidControl[3]=umin;
    pidControl[4]=umax;
    // Ti and TT are divisors here, and Td+N*dt is one when Td is 0. With Kp=0.08, dt=0.02, Ti=0.6,
    // TT=10, Td=0 and N=1, the coefficients are 0.00267, 0.002, 0 and 0.
    pidControl[5]=Kp*dt/Ti;
    pidControl[6]=dt/TT;
    pidControl[7]=Td/(Td+N*dt);
    pidControl[8]=Kp*N*pidControl[7];
  }

	/**
	 * Init ID action. Method.
	 * @param pidControl double
	 * @param Iaction double
	 * @param Daction double
	 */
  private void init_IDaction(double[]pidControl,double Iaction,double Daction){
    pidControl[9]=Iaction;
    pidControl[10]=Daction;
  }

	/**
	 * Control signal. Method.
	 * @param pidControl double
	 * @param pos double
	 * @param Ref double
	 * @param up double
	 * @return double
	 */
  private double controlSignal(double[]pidControl,double pos,double Ref,double up){
    // Each call is one sample of a discrete PID whose coefficients initControl packs into
    // pidControl. Slot 0 holds the previous measurement, 1 Kp, 2 the setpoint weight B, 3 and 4
    // the output limits, 5 the integral gain, 6 the tracking gain, 7 and 8 the derivative filter
    // terms, 9 the integral state and 10 the derivative state. The array must have at least 11
    // slots.
    double PID=0.0,v=0.0;
    PID=pidControl[1]*(pidControl[2]*Ref-pos);
    // The derivative acts on the measurement change since the last sample, not on the error, so a
    // step in Ref causes no derivative kick. With the default Td=0, slots 7 and 8 are 0 and this
    // term stays 0.
    pidControl[10]=pidControl[7]*pidControl[10]-pidControl[8]*(pos-pidControl[0]);

    // This tests the model field Ti, not a value stored in the array. When it is zero, the
    // integral state is left out of the sum.
    if(Ti==0.0)PID=PID+pidControl[10];
    else PID=PID+pidControl[9]+pidControl[10];

    if(PID<pidControl[3]) v=pidControl[3];
    else if(PID>pidControl[4]) v=pidControl[4];
    else v=PID;

    if(manualControl){
      // In manual mode the integral state is loaded with the last applied input, so the PID output
      // starts from that value when automatic control resumes.
      pidControl[9]=up;
    }else{
      // The integral advances by Kp*dt/Ti times the error. The tracking term dt/TT*(v-PID) is
      // non-zero only while the output saturates, and it pulls the integral back toward the limit.
      // With the defaults, 0.08*0.02/0.6 ≈ 0.00267 per degree of error and 0.02/10 = 0.002 per
      // unit of saturation excess.
      pidControl[9]=pidControl[9]+pidControl[5]*(Ref-pos)+pidControl[6]*(v-PID);
    }

    // This must run after the derivative update above, which needs the old measurement.
    pidControl[0]=pos;
    return v;
  }

	/**
	 * Change saturation. Method.
	 * @param pidControl double
	 * @param umin double
	 * @param umax double
	 */
  private void changeSaturation(double[]pidControl,double umin,double umax){
    pidControl[3]=umin;
    pidControl[4]=umax;
  }

	/**
	 * Adapt position. Method.
	 * @param pos double
	 * @param Ref double
	 * @return double
	 */
  private double adaptPos(double pos,double Ref){
    double xx,rest;
    // This folds pos so that it lies within ±180 of Ref, and the controller then takes the short
    // way round. Example: pos=350 and Ref=10 give rest=340, so xx=-10 and the error is 20, not
    // -340. Example: pos=5 and Ref=350 give rest=15, so xx=365 and the error is -15.
    rest=pos-Ref-360*Math.floor((pos-Ref)/360);
    if(rest>180)xx=rest+Ref-360;else xx=rest+Ref;
    return xx;
  }

	/**
	 * Set control. Method.
	 * @param valueType int
	 */
  private void setControl(int valueType){
    switch(valueType){
      case 1: initControl(pidControlp,th,Kpp,dt,Tip,Tdp,TTp,Np,Bp,umin,umax);break;
      case 2: initControl(pidControlv,w,Kpv,dt,Tiv,Tdv,TTv,Nv,Bv,umin,umax);break;
     }
  }

	/**
	 * Reset control. Method.
	 */
  public void resetControls(){
    // The shared tuning fields are copied into the set for the active mode, and that mode's
    // coefficients are rebuilt with the current th or w as the previous measurement. Refth is
    // brought into [0,360); for example, -90 becomes 270.
    if(positionControl){
      Refth=Reference;
      Referenceslider=Reference;
      Refth=Refth%360.0;
      if(Refth<0) Refth=360+Refth;
      Kpp=Kp;
      Tip=Ti;
      Tdp=Td;
      TTp=TT;
      Np=N;
      Bp=B;
      setControl(1);
    }else{
      Refw=Reference;
      Referenceslider=Reference;
      Kpv=Kp;
      Tiv=Ti;
      Tdv=Td;
      TTv=TT;
      Nv=N;
      Bv=B;
      setControl(2);
    }
  }

	/**
	 * Move disk. Method.
	 */
  public void moveDisk(){
    if(positionControl){
      Refth=Reference;resetControls();
     }else{
      Refw=Reference;resetControls();
    }
    // project the dragged point onto the circle, keeping its angle
    double angle=Math.atan2(y0,x0);
    // The disk is kept on the circle of radius ratioCircle (2) whatever the drag distance.
    x0=ratioCircle*Math.cos(angle);
    y0=ratioCircle*Math.sin(angle);
    // This is the inverse of the placement in updateView, so th=0 corresponds to the top of the
    // circle. A negative result is wrapped by the updateView call that follows.
    th=(Math.atan2(y0,x0)-Math.PI/2)*180/Math.PI;
  }

	/**
	 * Update view. Method.
	 */
  public void updateView(){
   // This wraps th into [0,360); for example, -30 becomes 330. The disk is drawn at angle π/2+th,
   // so th=0 puts it at the top of the circle. Reference and u are then clamped to the current
   // mode's limits.
   th=th%360; if(th<0) th=360+th;
   thrad=th*Math.PI/180;
   x0=ratioCircle*Math.cos(Math.PI/2+thrad);
   y0=ratioCircle*Math.sin(Math.PI/2+thrad);

   if(Reference>Refmax){
     Reference=Refmax;
    }else if(Reference<Refmin){
     Reference=Refmin;
    }
   if(u>umax){
     u=umax;
    }else if(u<umin){
     u=umin;
    }
  }

	/**
	 * Record data. Method.
	 */
  public void recordData(){
      // A row is written only when time has advanced, so repeated cycles without a step add
      // nothing. This needs _initialization2 to have created sbuilder and df.
      if(t!=tant){
      	tant = t;
      	//save data
      	sbuilder.append(df.format(t)+" ");
      	sbuilder.append(df.format(th)+" ");
      	sbuilder.append(df.format(w)+" ");
      	sbuilder.append(df.format(u)+" ");
      	sbuilder.append(df.format(ref_real)+"\n");
      	// After 1000 steps (20 s with dt=0.02), the oldest row is dropped for each new one, so the
      	// log keeps a sliding window of about 1000 rows.
      	if(t>1000*dt){
        	String eliminar= "\n";
        	int posi = sbuilder.indexOf(eliminar);
        	sbuilder.delete(0, posi+ 1);
      	}
      }
  }

	/**
	 * Generate M file. Method.
	 * @return String
	 */
  public String generaMfile(){
        // This appends to sb without clearing it, so a caller that does not reset sb afterwards
        // gets repeated headers and data. The columns follow the stated format: t th w u ref.
        String mode = "simulation";
		Date data =  new Date();
		sb.append("% Data from console in "+mode+" mode\n");
		sb.append("% Date: " + data.toString() + "\n");
		sb.append("% UNED Remote Lab: The DC motor 2\n");
		sb.append("% data format: t th w u ref\n\n");
		sb.append("dat=["+"\n");
		sb.append(sbuilder.toString());
		sb.append("];"+"\n");
		sb.append("kp=" + df.format(Kp)+";\n");
		sb.append("ti=" + df.format(Ti)+";\n");
		sb.append("td=" + df.format(Td)+";\n");
		sb.append("tt=" + df.format(TT)+";\n");
		sb.append("N=" + df.format(N)+";\n");
		sb.append("B=" + df.format(B)+";\n");
		sb.append("t=dat(:,1);\n");
		sb.append("th=dat(:,2);\n");
		sb.append("w=dat(:,3);\n");
		sb.append("u=dat(:,4);\n");
		sb.append("ref=dat(:,5);\n");
		sb.append("plot([t'],[th'; w'; u'; ref']);");
		return sb.toString();
	}
public void _method_for_MainFrame_onClosing() {
  _reset();
}

public void _method_for_SaveGraph_action() {
  if (velocityControl) _saveImage("GraphSpeed","VEL"); 
  else if (positionControl) _saveImage("GraphPos","POS");
}

public void _method_for_SaveRegister_action() {
  // This assigns the same builder, not a copy.
  sbuilderSave=sbuilder;
  _saveText("registroMotor.m",generaMfile());
  sb.setLength(0);
}

public boolean _method_for_MANUALbutton_enabled() {
  return !manualControl;
}

public void _method_for_MANUALbutton_action() {
  manualControl=true;
  visibleRef=false;
  // The stored reference takes the slider value when control returns to manual.
  Reference=Referenceslider;
}

public void _method_for_PIDbutton_action() {
  manualControl=false;
  // The reference marker is shown only for position control.
  if(positionControl) visibleRef=true;
  resetControls();
}

	/**
	 * Idioma español. Method.
	 */
 public void _method_for_Spanish_action() {
  _pause();
  _simulation.setLocale("es");
 }
 
	/**
	 * Idioma inglés. Method.
	 */
 public void _method_for_English_action() {
  _pause();
  _simulation.setLocale("en");
 }

public double _method_for_Disco2_sizeX() {
  // With the default limits this is 6-1.9 = 4.1, the same as the height 4.5-0.4, so the disk image
  // is square.
  return xmax-xmin-1.9;
}

public double _method_for_Disco2_sizeY() {
  return ymax-ymin-0.4;
}

public void _method_for_disturbance_pressAction() {
  _pause();
}

public void _method_for_disturbance_dragAction() {
  moveDisk();
  updateView();
}

public void _method_for_disturbance_releaseAction() {
  _play();
}

public double _method_for_reference_y() {
  // This places the reference marker 0.5 beyond the circle of radius ratioCircle.
  return ratioCircle+0.5;
}

public boolean _method_for_Reference2_enabled() {
  return !manualControl;
}

public void _method_for_Reference2_pressaction() {
  _pause();
}

public void _method_for_Reference2_action() {
  // The slider value becomes the reference and the controller is rebuilt for it before the
  // simulation resumes.
  Reference=Referenceslider;
  resetControls();
  _play();
}

public void _method_for_Umanual_pressaction() {
  _pause();
}

public void _method_for_Umanual_action() {
  u=uslider;
  _play();
}

public void _method_for_Kp_action() {
  resetControls();
}

public void _method_for_Ti_action() {
  resetControls();
}

public void _method_for_Td_action() {
  resetControls();
}

	/**
	 * Position Tab. Method.
	 */
public void _method_for_PositionControl_action() {
  positionControl=true;
  velocityControl=false;
  typeControlLabel=_getStringProperty("typeControlPosition");
  setpointIndicatorLabel=_getStringProperty("pointIndPos");
  Refmin=0.0;
  Refmax=360.0;
  // The reference starts at the current angle, so switching modes requests no jump. The allowed
  // range becomes 0–360.
  Reference=th;
  Referenceslider=th;
  Kp=Kpp; //Position
  Ti=Tip;
  Td=Tdp;
  TT=TTp;
  N=Np;
  B=Bp;
  resetControls();
  _view.TabbedPanel.setSelectedIndex(0);
}

	/**
	 * PosControl. Method.
	 */
public void _method_for_PositionControl_actionon() {
  if(!manualControl) visibleRef=true;
}

	/**
	 * pos Control. Method.
	 */
public void _method_for_PositionControl_actionoff() {
  visibleRef=false;
}

	/**
	 * Velocity Tab. Method.
	 */
public void _method_for_SpeedControl_action() {
  velocityControl=true;
  positionControl=false;
  typeControlLabel=_getStringProperty("typeControlSpeed");
  setpointIndicatorLabel=_getStringProperty("pointIndSpeed");
  Refmin=-270.0;
  Refmax=270.0;
  // The reference starts at the current speed, and the allowed range becomes ±270.
  Reference=w;
  Referenceslider=w;
  Kp=Kpv; //Speed
  Ti=Tiv;
  Td=Tdv;
  TT=TTv;
  N=Nv;
  B=Bv;
  resetControls();
  _view.TabbedPanel.setSelectedIndex(1);
}

	/**
	 * vel Control. Method.
	 */
public void _method_for_SpeedControl_actionoff() {
  visibleRef=false;
}

public void _method_for_Play_action() {
  _play();
}

public boolean _method_for_Pause_enabled() {
  return _isPlaying();
}

public void _method_for_Pause_action() {
  _pause();
}

public boolean _method_for_Reset_enabled() {
  return _isPaused();
}

public void _method_for_Reset_action() {
  _reset();
}

public boolean _method_for_setpoint_wdeg_visible() {
  return !manualControl&velocityControl;
}

public boolean _method_for_Setpoint_editable() {
  return !manualControl;
}

public void _method_for_Setpoint_action() {
  Referenceslider=Reference;
  resetControls();
}

public void _method_for_U_action() {
  uslider=u;
  _play();
}

} // end of virtServoUNED class
