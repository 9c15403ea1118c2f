/*
 * Handles user-management requests. doPost reads the "crud" parameter and routes to a listing,
 * add, delete, update or search helper, and doGet takes the same path. Add, delete and update
 * build a User from form parameters, call a new UserDAO, and store a coloured Message in the
 * "message" request attribute before forwarding to index.jsp. Listing and search write the DAO's
 * JSON string straight into the response body and return without forwarding. One per-thread date
 * formatter, shared by all helpers, turns the "dateNaissance" text into a date and back.
 */
package com.dorrotec.controllers;

import com.dorrotec.business.User;
import com.dorrotec.dao.UserDAO;
import com.dorrotec.utils.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserCRUD extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/*
	 * date validation format 
	 */
	String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * One servlet instance serves many requests at once, and SimpleDateFormat keeps mutable parse
	 * state, so each thread gets its own formatter. setLenient(false) makes a 30th of February
	 * throw ParseException instead of rolling over into March.
	 */
	ThreadLocal<SimpleDateFormat> format = ThreadLocal.withInitial(() -> {
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		df.setLenient(false);
		return df;
	});
	
	/**
	 * Builds a new strict formatter with the same pattern and returns false on ParseException.
	 * parse(String) reads from the start of the text and does not require the whole string to be
	 * consumed.
	 */
	private boolean ValidateDate(String pDate) {
		try {
			DateFormat df = new SimpleDateFormat(DATE_FORMAT);
			df.setLenient(false);
			df.parse(pDate);
		} catch (ParseException e) {
			return false;
		}
		return true;
	}
	private boolean ValidatePassword(String pPassword) {
		return (pPassword.length()>=4 && pPassword.length()<=32);
	}
	/**
	 * Requires a local part of letters, digits, underscore, hyphen or plus, optionally in
	 * dot-separated runs. Then comes @ and a domain whose last label has at least two letters, and
	 * matches() demands that the entire string fit.
	 */
	private boolean ValidateEmail(String pEmail) {
		String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		return pEmail.matches(emailPattern);
	}
	/**
	 * Both bounds are inclusive: with 3 and 32, a three-letter name passes and a two-letter one
	 * fails.
	 */
	private boolean ValidateByMinMAx(String value,int minLen,int maxlen) {
		return (value.length() >=minLen && value.length() <=maxlen);
	}
	private boolean ValidateLastName(String pLastName) {
		
		return ValidateByMinMAx(pLastName,3,32);
	}
	private boolean ValidateFirstName(String pFirstName) {
		
		return ValidateByMinMAx(pFirstName,3,32);
	}
	/**
	 * All five checks run without short-circuiting, so every failing field adds its text. The
	 * first message has no leading newline and later ones start with one. errorMsg is always
	 * overwritten, with an empty string when everything passes.
	 */
	private boolean ValidateUserData(User pUser,AtomicReference<String> errorMsg) {
		String retString = "";
		boolean b1 = ValidateLastName(pUser.getNom());
		if(!b1) retString+="Le nom doit être compris entre 4 et 32 cacactères.";
		boolean b2 = ValidateFirstName(pUser.getPrenom());
		if(!b2) retString+="\nLe prénom doit être compris entre 4 et 32 cacactères.";
		boolean b3 = ValidateEmail(pUser.getEmail());
		if(!b3) retString+="\nL'adresse email est non valide.";
		boolean b4 = ValidatePassword(pUser.getPwd());
		if(!b4) retString+="\nLe mot de passe doit être compris entre 4 et 32 cacactères.";
		// The parsed date is formatted back to yyyy-MM-dd text so it goes through the same string
		// check as form input.
		String dateString = format.get().format(pUser.getDateNaissance());        
		boolean b5 = ValidateDate(dateString);
		if(!b5) retString+="\nLa date est non valide.";
		errorMsg.set(retString);
		return b1 && b2 && b3 && b4 && b5;
	}
	private void getAllUsers(HttpServletResponse response, HttpServletRequest request) {
        try {
            // using json here
            UserDAO userDAO = new UserDAO();
            String gsonString = userDAO.getAllUsers();
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(gsonString);
        } catch (IOException ex) {
            Logger.getLogger(UserCRUD.class.getName()).log(Level.SEVERE, null, ex);
        }
	}
	private void addUser(HttpServletRequest request) throws UnsupportedEncodingException {
		AtomicReference<String> errorMsg = new AtomicReference<>("");
		try {
			User pUser = new User(
					request.getParameter("nom"), 
					request.getParameter("prenom"), 
					request.getParameter("email"), 
					request.getParameter("password"), 
					format.get().parse(request.getParameter("dateNaissance")));
			//validate
			if(!ValidateUserData(pUser,errorMsg)) {
				request.setAttribute("message",new Message("The user has not been added. Validation error."+errorMsg.get(),0,"red"));
				return;
			}
			UserDAO userDAO = new UserDAO();
            // The DAO may write its own detail into errorMsg, and that text is appended to the
            // success message and the failure message alike.
            if( userDAO.addUser(pUser,errorMsg) ) {
            		request.setAttribute("message",new Message("User added successfully."+errorMsg.get(),0,"green"));
            } else {
            		request.setAttribute("message",new Message("User add fails. "+errorMsg.get(),0,"red"));
            }
		} catch (ParseException ex) {
            Logger.getLogger(UserCRUD.class.getName()).log(Level.SEVERE, null, ex);
            // A malformed birth date ends here, and the parser's message becomes the reason shown
            // to the user.
            errorMsg.set(ex.getLocalizedMessage());
            request.setAttribute("message",new Message("User add fails. "+errorMsg.get(),0,"red"));
        }
		
	}
	/**
	 * Unlike add, no field validation runs before the DAO call. A non-numeric id makes parseInt
	 * throw NumberFormatException, which is caught together with date errors.
	 */
	private void delUser(HttpServletRequest request) {
		AtomicReference<String> errorMsg = new AtomicReference<>("");
		try {
			User pUser = new User(
					Integer.parseInt(request.getParameter("id")),
					request.getParameter("nom"), 
					request.getParameter("prenom"), 
					request.getParameter("email"), 
					request.getParameter("password"), 
					format.get().parse(request.getParameter("dateNaissance")));
            UserDAO userDAO = new UserDAO();
            if( userDAO.delUser(pUser,errorMsg) ) {
            		request.setAttribute("message",new Message("User deleted successfully."+errorMsg.get(),0,"green"));
            } else {
            		request.setAttribute("message",new Message("User Delete fails. "+errorMsg.get(),0,"red"));
    		}
        } catch (ParseException | NumberFormatException ex) {
            Logger.getLogger(UserCRUD.class.getName()).log(Level.SEVERE, null, ex);
            errorMsg.set(ex.getLocalizedMessage());
            request.setAttribute("message",new Message("User Delete fails. "+errorMsg.get(),0,"red"));
        }
	}
	/**
	 * Same shape as delete: the id comes from the request and the record goes to the DAO without
	 * passing through ValidateUserData.
	 */
	private void updateUser(HttpServletRequest request) throws UnsupportedEncodingException {
		AtomicReference<String> errorMsg = new AtomicReference<>("");
		try {
			User pUser = new User(
					Integer.parseInt(request.getParameter("id")),
					request.getParameter("nom"), 
					request.getParameter("prenom"), 
					request.getParameter("email"), 
					request.getParameter("password"), 
					format.get().parse(request.getParameter("dateNaissance")));
            UserDAO userDAO = new UserDAO();
            if( userDAO.updateUser(pUser,errorMsg) ) {
            		request.setAttribute("message",new Message("User updated successfully."+errorMsg.get(),0,"green"));
            } else {
            		request.setAttribute("message",new Message("User update fails. "+errorMsg.get(),0,"red"));
            }
        } catch (ParseException | NumberFormatException ex) {
            Logger.getLogger(UserCRUD.class.getName()).log(Level.SEVERE, null, ex);
            errorMsg.set(ex.getLocalizedMessage());
            request.setAttribute("message",new Message("User update fails. "+errorMsg.get(),0,"red"));
        }
	}
	/**
	 * The search term must parse as an int. If it does not, the exception is logged and nothing is
	 * written, so the response body stays empty.
	 */
	private void SearchById(HttpServletRequest request, HttpServletResponse response) {
		try {
        		int searchWhat = Integer.parseInt(request.getParameter("searchWhatVal"));
        		
        		UserDAO userDAO = new UserDAO();
            String UsersJsonString = userDAO.getUserById(searchWhat);
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(UsersJsonString);
        } catch (IOException | NumberFormatException ex) {
            Logger.getLogger(UserCRUD.class.getName()).log(Level.SEVERE, null, ex);
        }
	}
	private void SearchByMail(HttpServletRequest request, HttpServletResponse response) {
		try {
		String searchWhat = request.getParameter("searchWhatVal");
		
		UserDAO userDAO = new UserDAO();
        String UsersJsonString = userDAO.getUserByEmail(searchWhat);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(UsersJsonString);
		} catch (IOException ex) {
        	Logger.getLogger(UserCRUD.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	private void SearchByNom(HttpServletRequest request, HttpServletResponse response) {
		try {
			String searchWhat = request.getParameter("searchWhatVal");
			UserDAO userDAO = new UserDAO();
			// Wrapping the term in percent signs turns "du" into "%du%" for the DAO, a
			// contains-style pattern. The first-name search below passes the raw term instead.
			String UsersJsonString = userDAO.getUsersByName("%"+searchWhat+"%");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(UsersJsonString);
			request.setAttribute("message", new Message("".equals(UsersJsonString)?"No user found !":"Utiliser les bouton de navigation pour afficher les utilisateurs.",0,"red"));
		} catch (IOException ex) {
        	Logger.getLogger(UserCRUD.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	private void SearchByPrenom(HttpServletRequest request, HttpServletResponse response) {
		try {
			String searchWhat = request.getParameter("searchWhatVal");
			UserDAO userDAO = new UserDAO();
			String UsersJsonString = userDAO.getUsersByPrenom(searchWhat);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(UsersJsonString);
			request.setAttribute("message", new Message("".equals(UsersJsonString)?"No user found !":"Utiliser les bouton de navigation pour afficher les utilisateurs.",0,"red"));
        } catch (IOException ex) {
        	Logger.getLogger(UserCRUD.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	/**
	 * Stores the given text and user under the attribute names "message" and "User" for a page to
	 * read.
	 */
	private void fillDownUserFields(HttpServletRequest request,User user,String message) {
		request.setAttribute("message",message);
		request.setAttribute("User",user);
	}
    /**
     * runs the CRUD action named by the "crud" request parameter
     */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Set the response message's MIME type
        response.addHeader("Content-Type", "text/html; charset=UTF-8");
        // Must run before the first getParameter call, because the container decodes parameters
        // with the encoding set at that moment.
        request.setCharacterEncoding("UTF-8");

        String submitValue = request.getParameter("crud");
        // getAll writes JSON and returns at once, so the forward at the end never runs for it.
        if( "getAll".equals(submitValue)) {
            getAllUsers(response, request);
            return;
        }
        // Add, delete and update are separate if-checks, but only one value can match. Each then
        // falls through to the forward below, which displays the message it stored.
        if( "addUser".equals(submitValue)) {
            addUser(request);
        }
        if( "delUser".equals(submitValue)) {
            delUser(request);
        }
        if( "updateUser".equals(submitValue)) {
            updateUser(request);
        }
        if ( "search".equals(submitValue) ) {

        		// A missing or unknown searchByVal matches none of these branches, so nothing is
        		// written.
        		String searchBy = request.getParameter("searchByVal");
        		if( "email".equals(searchBy)) SearchByMail(request,response);
        		if( "id".equals(searchBy)) SearchById(request,response);
        		if( "nom".equals(searchBy)) SearchByNom(request,response);
        		if( "prenom".equals(searchBy)) SearchByPrenom(request,response);
            // if search, you don't need to send result to index.jsp !
            return;
        }
        // Reached by the three write actions and also by any missing or unrecognised crud value,
        // which forwards with no message attribute set.
        request.getRequestDispatcher("/index.jsp").forward(request, response);
    }
	/**
	 * GET requests follow the POST path exactly, so every action also works from a query string.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

}
